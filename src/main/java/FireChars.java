import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

/**
 * Fire applet: a 120x55 heat grid is cooled and blurred each frame, drawn as 3x3 blocks into a
 * 360x165 image, and text lines from the page are stamped into it.
 */
public class FireChars extends Applet implements Runnable {
	
	//Breite des Bildes auf 360 normiert:
	
	int delay = 200; 
	boolean frozen=false;
	
	static final int hoehe = 55;           // hoehe des gestauchten Bildes
	static final int breite = 120;         // breite des gestauchten Bildes
	static final int shoehe = 23; 		   // schrifthoehe in pixel
	static final int sbreite = 120;		   // max. schriftbreite in pixel
	int[] pix = new int[360 * 165];		   // 1 pixel ist hier 3*3, deshalb
	int[] spix = new int[sbreite*shoehe];  // ergibt sich 360*165 als feld
	int sfeld=sbreite*shoehe;
	int[][] zweidspix=new int[sbreite][shoehe]; //vor verarbeitung f. schrift
	
	Image offscreenimage;	// offscreen doublebuffer
	Graphics offscreeng;	
        
	Thread runner; 
	
	int x, x2, z2, Schriftgroesse;
	int[] firebottom  = new int[breite];               
	int[] zielfirebottom = new int[breite];
	int[][] firegrafik = new int[breite][hoehe];  // fuer jeden pixel farbe
	int[] palette_r = new int[100];		  // palette rot...
	int[] palette_g = new int[100];		  // palette grün
	int[] palette_b = new int[100];           // und palette blau
	Color[] palette = new Color[100];
	int index,t;
	int zaehler=4,zaehler2;
	int pmax=1;
	Font F1;
	String[] ptext=new String[10]; //max 10 text "screens" aus html-file
	String Schriftart;
	String Schriftattribut;
			
	/**
	 * Builds palette entries 0..80: blue 0..16 for 0..15, then red, green and blue each ramp up by
	 * 11 per step. For example, 31 gives red 253, and 79 gives near white.
	 */
	public void setzepalette()
	{
	  for (int i=0; i<= 80; i++) 
	  {
	    palette_r[i]=0;
            palette_g[i]=0;
	    palette_b[i]=0;
	  }
      
          for (int i=0; i<=7; i ++ ) {
        palette_b[i]=i*2;
        palette_b[i+8]=( 8-i ) *2;
	  }
          for (int i=8; i<= 31; i++ ) palette_r[i]=(i-8)*11;
          for (int i=32; i<= 55; i++ ) {
	  palette_r[i]=255;
	  palette_g[i]=(i-32) * 11;
          }
          for (int i=56; i<=79; i++ ) {
	  palette_r[i]=255;
	  palette_g[i]=255;
	  palette_b[i]=(i-56) * 11;
	  }
	  for (int i=0; i<=80; i++) {
	    palette[i]=new Color (palette_r[i], palette_g[i], palette_b[i]);} 
	} 
	
	public void init_Schrift(Font font,String zeile)
	{
 	   int weite=0,x=0,ypos=0;
	   FontMetrics fm = getFontMetrics(font);

	   int length = zeile.length();
           char chars[] = new char[length];
           zeile.getChars(0, length, chars, 0);

           for (int i = 0; i <=length-1 ; i++) {
            weite=weite+fm.charsWidth(chars,i,1); }
	
	   // Centres the line in 120 pixels. A line wider than that starts at 0 and is cut off on the
	   // right.
	   x = (sbreite-weite)/2; 
           if (x < 0) x=0;
	   ypos=fm.getAscent();

	   Image offscreenString = createImage(sbreite,shoehe);  
	   Graphics gs = offscreenString.getGraphics();
	
	   gs.setFont( font );
	   gs.setColor(Color.red);
	   gs.fillRect(0, 0, sbreite, shoehe);
	   gs.setColor(Color.black);
	   gs.drawString(zeile, x, ypos-4);

      	   PixelGrabber pg = new PixelGrabber(offscreenString,0,0,sbreite,shoehe,spix,0,sbreite);
           try 
	   { pg.grabPixels(); } 
	   catch (InterruptedException e)
           {
              System.err.println("interrupted waiting for pixels!");
              return;
           }

	   for (int n=0;n<sfeld;n++) //alles ausserhalb der schrift auf min.farbe
	   {
	     // The text is drawn in black on red, so only pixels exactly 0xff000000 count as glyph
	     // pixels. They get the hottest index, (int)(55*1.45) = 79.
	     if (spix[n] == 0xff000000) zweidspix[n%sbreite][n/sbreite]=(int) (hoehe*1.45); 
	     else zweidspix[n%sbreite][n/sbreite]=0;
	   }
	}
	
	
      public void init()             // ab hier init: //
       {
	int frage;

	Random zh=new Random();
	
       	frage=0;
	// pmax counts the Text1, Text2, ... parameters up to the first missing one. Later ones are
	// ignored.
	for (int n=1;n<=10; n++)
	{
	    ptext[n-1]=getParameter("Text"+String.valueOf(n));
	    if (ptext[n-1] == null && frage == 0) { pmax=n-1; frage=1; } //pmax = nr. des letzten
	}                                                                // vorhandenen immer n-1
	if (frage == 0) pmax=10; // alle 10 texte vorhanden
	
	Schriftart=getParameter("FontName"); 
	Schriftattribut=getParameter("FontStyle");
        int schriftstil;
	
	// The FontStyle and FontSize parameters must be present, and FontSize must parse as an
	// integer.
	if (Schriftattribut.equalsIgnoreCase("PLAIN") ) schriftstil=Font.PLAIN;
	else if (Schriftattribut.equalsIgnoreCase("BOLD") ) schriftstil=Font.BOLD;
	else if (Schriftattribut.equalsIgnoreCase("ITALIC") ) schriftstil=Font.ITALIC;
	else schriftstil=Font.PLAIN;
	
	Schriftgroesse=Integer.parseInt(getParameter("FontSize")); 
	
	F1=new Font(Schriftart,schriftstil,Schriftgroesse);
	
	setzepalette();
	
	resize(3*breite,3*hoehe);   // resize immer *3, da im verhaeltnis 3er block, 1 pixel
	setBackground(Color.white);
        setForeground(Color.green);
	
        offscreenimage=createImage(breite,hoehe);
        offscreeng=offscreenimage.getGraphics();
	
	for (int n=0; n<=breite-1; n++)              //startwerte f. unterste zeile
	{
	    firebottom[n]=(int) (zh.nextFloat()*80.0f);
	}
	
	for (int n2=0; n2<breite/12;n2++)      //fiese funkenstartwerte (schlimmer, kurzer flackerblitz), 
	{                                            //da schoen neue startzeile generiert
	  // Start 0..101 plus 9 reaches at most 110, so the spark stays inside the 120 columns.
	  int x=(int) (zh.nextFloat()*102.0f);
	   for (int n3=x; n3<=x+9; n3++) firebottom[n3]=(int) (hoehe*1.45); //quatsch, max. farbe
	}
	
	for (int n=0; n<360*165; n++)	pix[n]=0xff000000 ; // fuer bitmap array setzen
		 
	for (int n4=0; n4<=(breite-1); n4++)
	{
	  firebottom[n4]=(int) (hoehe*1.45); //max. farbe
	}
	
	for (int n=0; n<=breite-1; n++) //nullsetzen f. ew. reinit
	  {
	     for (int m=0; m<=hoehe-1; m++)  {firegrafik[n][m]=0; }
	  }
	for (int n=0; n<=breite-1; n++)
	  {
	    firegrafik[n][0]=firebottom[n]; //setzen startwerte
	  }
      }

	
  public void start() 
    {
     if (!frozen) {
      if (runner==null)
      { 
	runner=new Thread(this);
      }
      runner.start();
    } 
    }
    
  public void stop() 
    {
      // The run loop exits once runner no longer equals its own thread.
      runner=null;
    }
	
  public void run()
    {
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY); //eigtl.gar nicht noetig
      long startTime=System.currentTimeMillis();
      while (Thread.currentThread()==runner) 
      {
        schleife();
	repaint();
       	try 
	 {
	   x2=x2+1;
           // Deadlines advance by a fixed delay, so time spent drawing is taken out of the sleep.
           // This keeps about 5 frames per second. If a frame runs late, the loop does not sleep.
           startTime +=delay;
           Thread.sleep(Math.max(0,startTime-System.currentTimeMillis()));
         }
         catch (InterruptedException e)
	 { }
      }
    }
	
   public boolean mouseDown (Event evt, int x, int y)
   {
     if (frozen) { frozen=false; start(); }    
					      
     else 
     { frozen=true; stop();
     }    
     return true;
   }
  
   public void erstelle_zeilen()            //erstelle nächste zeile aus vollständig alter
   { 
    int wert=0,qwmerker=0;
 
    Random zh=new Random();
    zaehler2=zaehler2+1;
    
    // Row 0 is the bottom source row. Every row moves one index up before blurring.
    for (int m=hoehe-1; m>=1; m--)  // von oben alles um 1 nach unten verschieben
     { 
      for (int n=0; n<=breite-1; n++)
	{
	  firegrafik[n][m]=firegrafik[n][m-1];
	}
     } 
    index=0;
    for (int m=0; m<=hoehe-1; m++)    //alle zeilen 
      { 
        for (int n=0; n<=breite-1; n++)  //alle pixel
         {           
           // wert wird nicht zurueckgesetzt, der rest vom vorigen pixel fliesst mit ein
           for (int i=0; i<=2; i++)  //summe aus den waagrechten nachbarn
           {
             index=n+(i-1);
             // Only interior columns 1..118 add to the sum. wert keeps a share of the previous
             // pixel, which is why it is divided by 4.
             if (index > 0 && index < breite-1) wert=wert+firegrafik[i-1+n][m]; 
 	     else if (index < 0) index=0;
             else if (index > breite-1) index=breite-1;
           }
         wert=wert/4;
	    
	 index=0;
	 qwmerker=0;  
	 if (zaehler2 > 1) //erst ab dem 2. durchlauf
	 {
     	   for (int i=0; i<=2; i++)  //durchschn. wert aus den senkrechten nachbarn
  	    {
	     index=m+(i-1);
	     if (index < 0) index=0;
	     if (index > hoehe-1) index=hoehe-1;
	     // Only interior rows 1..53 add to the sum, so edge cells average fewer than three values.
	     if (index >0 && index < hoehe-1) qwmerker=qwmerker+firegrafik[n][index]; 
	    }
	   qwmerker=qwmerker/3;
	 }
         else qwmerker=wert; //wird evtl. kein wert mehr ueber zweimal gezogen
         int mittel=(qwmerker+wert)/2; //durchschnittswert aus zwei durchschnitten
	 try                              //nullzeile immer rest abdunkeln bis unten "nachgestampft" wird
	  {                               //(sonst gibt es heisse funken, die nicht weichen)
            // Only cells that are already warm are updated, and only with 1 < mittel < 79. Cold
            // cells and the hottest value stay as they are.
            if (firegrafik[n][m]>1 && mittel > 1 && mittel < (int) (hoehe*1.45)) 
	      firegrafik[n][m]=mittel;
   	  }
	  catch (Exception af) 
          {}
	  
         }
	}

    for (int n=0; n<=breite-1; n++)
    {
      firegrafik[n][0]=firebottom[n]; //neue startzeile uebernehmen

    }
    
    z2=z2+1;
       
      for (int p=1;p<=pmax;p++)
	{  	  
	  // Text p is stamped on frames z2 = 40p-10 and 40p-9, e.g. 30 and 31 for p=1. z2 only grows,
	  // so each text appears once.
	  if ((z2 >= 40*p-10) && (z2 <= 40*p+1-10) && pmax>=p-1) //einlauf aus und einlauf an
	{
	
            if (z2 == 40*p-10) //wenn geschrieben wird, neuinitialisieren im muell falls
                                      //schon geschrieben
		{init_Schrift(F1,ptext[p-1]); }
		
	    for (int n2=0; n2<shoehe; n2++)
	    {
	      for (int m2=0; m2<sbreite; m2++)
	      {
		// Both axes are mirrored because schleife flips the grid in x and y. The result lands in
		// rows 10..32 at heat 79 minus 0..20.
		if (zweidspix[sbreite-m2-1][shoehe-n2-1]== (int) (hoehe*1.45))
		firegrafik[m2][n2+10]=(int) (hoehe*1.45)-(zaehler*5);
	      }
	    }
	
	}

	}
	
       zaehler=zaehler+1;
       
       // Every fifth call picks new random target values, with bright bursts of 6 columns.
       if (zaehler ==5)   // jede 5.generation neue(n) startwert
       {
            zaehler=0;
          for (int n=0; n<=breite-1; n++)
          {
           zielfirebottom[n]=(int) (zh.nextFloat()*80.0f); 
          }
          for (int n5=0; n5<breite/12; n5++)
      	  {                                          
             int x=(int) (zh.nextFloat()*102.0f); 
           for (int n6=x; n6<=x+5; n6++) zielfirebottom[n6]=(int) (hoehe*1.45); 
          }                               //suppe aus 5.gen. startwerte + fiese "funken"
       }

       for (int n=0; n<=breite-1; n++)
       {
         // The bottom row moves halfway towards its target each frame, e.g. 20 towards 80 gives
         // 50.
         firebottom[n]=(firebottom[n]+zielfirebottom[n])/2; //neuer startwert oft durchschn. aus
	 t=zaehler;                                 // pappeschem 5er intervall-wert (5 gen: zaehler=0-4)
	 }                                        // und aktuellem startwert

    }
        

    public void schleife()                       //von bitmap auf bildschrim (hier gross genormt)
    {
       erstelle_zeilen();

       // 120*55*9 = 59400, the length of pix. Writing at ende minus the offset flips the image.
       // With m >= 1 the index stays between 1 and 58320.
       int ende=breite*hoehe*9;

       for (int m=1; m<=hoehe-1; m++)	
       {
       for (int n=0; n<= breite-1; n++)  // F A R B E!
          {			  
     	    pix[ende-(n*3+m*3*breite*3)]=0xff000000 | (int)
	  	  palette_r[firegrafik[n][m]] <<16  | (int)
      	  	  palette_g[firegrafik[n][m]] <<8 | (int)
	  	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+1+m*3*breite*3)]=0xff000000 | (int)
	  	  palette_r[firegrafik[n][m]] <<16  | (int)
      	  	  palette_g[firegrafik[n][m]] <<8 | (int)
	 	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+2+m*3*breite*3)]=0xff000000 | (int)
		  palette_r[firegrafik[n][m]] <<16  | (int)
      	 	  palette_g[firegrafik[n][m]] <<8 | (int)
	  	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+(m*3+1)*breite*3)]=0xff000000 | (int)
	 	  palette_r[firegrafik[n][m]] <<16  | (int)
      	   	  palette_g[firegrafik[n][m]] <<8 | (int)
	   	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+1+(m*3+1)*breite*3)]=0xff000000 | (int)
	   	  palette_r[firegrafik[n][m]] <<16  | (int)
      	  	  palette_g[firegrafik[n][m]] <<8 | (int)
	   	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+2+(m*3+1)*breite*3)]=0xff000000 | (int)
	  	  palette_r[firegrafik[n][m]] <<16  | (int)
      		  palette_g[firegrafik[n][m]] <<8 | (int)
	   	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+(m*3+2)*breite*3)]=0xff000000 | (int)
	    	  palette_r[firegrafik[n][m]] <<16  | (int)
      	  	  palette_g[firegrafik[n][m]] <<8 | (int)
	   	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+1+(m*3+2)*breite*3)]=0xff000000 | (int)
	  	  palette_r[firegrafik[n][m]] <<16  | (int)
      	   	  palette_g[firegrafik[n][m]] <<8 | (int)
	  	  palette_b[firegrafik[n][m]];
     	    pix[ende-(n*3+2+(m*3+2)*breite*3)]=0xff000000 | (int)
	   	  palette_r[firegrafik[n][m]] <<16  | (int)
      		  palette_g[firegrafik[n][m]] <<8 | (int)
	  	  palette_b[firegrafik[n][m]];
 	   }
        }

        // A new image is built from pix every frame and replaces the one paint draws.
        offscreenimage=createImage(new MemoryImageSource(breite*3,hoehe*3,pix,0,breite*3));
    }
    	
   public boolean mouseEnter(Event event, int x, int y) 
    {
      showStatus("Firechars by Jan Muster");
      return(true);
    }
	
   public String getAppletInfo() 
    {
      return("Firechars by Jan Muster");
    }
	
   /**
    * Skips the default clear, which would otherwise flicker before each frame.
    */
   public void update(Graphics g) 
    {
       paint(g);
    }
	
   public void paint(Graphics g)  //gelieferte offscreenimage aufs reale bild
    { 
       g.drawImage(offscreenimage,0,0,this);
    }
}
