/*
 * Holds the canvas-wide static state and helpers for a MIDP game: named integer variables,
 * colours, key codes, loaded level data and a shared MIDI player. Drawing helpers render sprites,
 * digit strips, outlined text, framed panels and translucent fills through one reusable
 * pixelBuffer. A small script layer reads comma-separated fields from lines, resolves names
 * through variableNames and variableValues, evaluates comparisons joined by && or ||, and jumps
 * within sceneLines by label. Other helpers give random picks, UTF-8 decoding, big-endian integers
 * and signed 16-bit reads from levelMapA and levelMapB. paint draws nothing here.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArkGameCanvas extends Canvas{
	
	//--- State Setting -----------
	public static int pendingLevelCode;
	public static final byte STATE_PAUSED = 3;
	public static final byte STATE_PLAYING = 4;
	public static final byte STATE_OVER = 5;
	public static int sceneLine;
	public int score;
	public static Vector sceneLines;
	
	public static String[] variableNames={"s", "gs", "ark1", "ark2", "ark3", "ark4", "ark5", "ark6", "ark7", "ark8", "ark9", "ark10", "ark11", "ark12", "ark13", "ark14", "ark15", "ark16", "ark17", "ark18", "ark19", "ark20", "ark21", "ark22", "ark23", "ark24", "ark25", "ark26", "ark27", "ark28", "ark29", "ark30", "ark31", "ark32", "ark33", "ark34", "ark35", "ark36", "ark37", "ark38", "ark39", "ark40", "ark41", "ark42", "ark43", "ark44", "ark45", "ark46", "ark47", "ark48", "ark49", "ark50", "ark51", "ark52", "ark53", "ark54", "ark55", "ark56", "ark57", "ark58", "ark59", "ark60", "ark61", "ark62", "ark63", "ark64", "ark65", "ark66", "ark67", "ark68", "ark69", "ark70", "ark71", "ark72", "ark73", "ark74", "ark75", "ark76", "ark77", "ark78", "ark79", "ark80", "ark81", "ark82", "ark83", "ark84", "ark85", "ark86", "ark87", "ark88", "ark89", "ark90", "ark91", "ark92", "ark93", "ark94", "ark95", "ark96", "ark97", "ark98", "ark99", "ark100", "ark101", "ark102", "ark103", "ark104", "ark105", "ark106", "ark107", "ark108", "ark109", "ark110", "ark111", "ark112", "ark113", "ark114", "ark115", "ark116", "ark117", "ark118", "ark119", "ark120", "ark121", "ark122", "ark123", "ark124", "ark125", "ark126", "ark127", "ark128", "ark129", "ark130", "ark131", "ark132", "ark133", "ark134", "ark135", "ark136", "ark137", "ark138", "ark139", "ark140", "ark141", "ark142", "ark143", "ark144", "ark145", "ark146", "ark147", "ark148", "ark149", "ark150", "ark151", "ark152", "ark153", "ark154", "ark155", "ark156", "ark157", "ark158", "ark159", "ark160", "ark161", "ark162", "ark163", "ark164", "ark165", "ark166", "ark167", "ark168", "ark169", "ark170", "ark171", "ark172", "ark173", "ark174", "ark175", "ark176", "ark177", "ark178", "ark179", "ark180", "ark181", "ark182", "ark183", "ark184", "ark185", "ark186", "ark187", "ark188", "ark189", "ark190", "ark191", "ark192", "ark193", "ark194", "ark195", "ark196", "ark197", "ark198", "ark199", "ark200", "ark201", "ark202", "ark203", "ark204", "ark205", "ark206", "ark207", "ark208", "ark209", "ark210", "ark211", "ark212", "ark213", "ark214", "ark215", "ark216", "ark217", "ark218", "ark219", "ark220", "ark221", "ark222", "ark223", "ark224", "ark225", "ark226", "ark227", "ark228", "ark229", "ark230", "ark231", "ark232", "ark233", "ark234", "ark235", "ark236", "ark237", "ark238", "ark239", "ark240", "ark241", "ark242", "ark243", "ark244", "ark245", "ark246", "ark247", "ark248", "ark249", "ark250", "ark251", "ark252", "ark253", "ark254", "ark255", "ark256", "ark257", "ark258", "ark259", "ark260", "ark261", "ark262", "ark263", "ark264", "ark265", "ark266", "ark267", "ark268", "ark269", "ark270", "ark271", "ark272", "ark273", "ark274", "ark275", "ark276", "ark277", "ark278", "ark279", "ark280", "ark281", "ark282", "ark283", "ark284", "ark285", "ark286", "ark287", "ark288", "ark289", "ark290", "ark291", "ark292", "ark293", "ark294", "ark295", "ark296", "ark297", "ark298", "ark299", "ark300", "ark301", "ark302", "ark303", "ark304", "ark305", "ark306", "ark307", "ark308", "ark309", "ark310", "ark311", "ark312", "ark313", "ark314", "ark315", "ark316", "ark317", "ark318", "ark319", "ark320", "ark321", "ark322", "ark323", "ark324", "ark325", "ark326", "ark327", "ark328", "ark329", "ark330", "ark331", "ark332", "ark333", "ark334", "ark335", "ark336", "ark337", "ark338", "ark339", "ark340", "ark341", "ark342", "ark343", "ark344", "ark345", "ark346", "ark347", "ark348", "ark349", "ark350", "ark351", "ark352", "ark353", "ark354", "ark355", "ark356", "ark357", "ark358", "ark359", "ark360", "R1", "R2", "R3", "R4", "R5", "xz0", "xz1", "chuansong1", "chuansong2", "chuansong3", "chuansong4"};
	/**
	 * These initialisers read variableNames, so they must stay below it.
	 */
	public static int variableCount=variableNames.length;
	/**
	 * variableNames[i] resolves to variableValues[i]. "ark1" is at index 2, after "s" and "gs".
	 */
	public static int[] variableValues=new int[variableNames.length];
	
	// 画面表示部分
	public static int screenWidth,screenHeight;
	/**
	 * Set to 2 by the constructor, a value distinct from the STATE_PAUSED, STATE_PLAYING and
	 * STATE_OVER codes.
	 */
	public final int startState;
	public static int alphaShade=0xB2;
	public static int redShade=0x86;
	public static int greenShade=0x86;
	public static int blueShade=0x86;
	/**
	 * Packs the four shades as ARGB, giving 0xB2868686: a partly opaque grey. drawPanel overwrites
	 * this shared value with its colour argument when border is true.
	 */
	public static int shadowColor=(alphaShade*0x1000000+redShade*0x10000+greenShade*0x100+blueShade);
	static final int ANCHOR_TOP_LEFT=0x14;
					  // TOP(0x10)|LEFT(0x4)
	static final Font largeFont = Font.getFont(0,0,16);
	static final Font smallFont = Font.getFont(0,0,8);
	public static int lastFillColor = 0x0 ;
	/**
	 * Must be allocated before drawPixelBuffer is first called; it is filled with one ARGB colour
	 * and drawn with alpha processing.
	 */
	public static int[] pixelBuffer; 
	public static int fps = 60;
	
	static final byte DOWN=1;
	static final byte UP=2;
	static final byte LEFT=3;
	static final byte RIGHT=4;
	static final byte KEY_FIRE=5;
	static final byte KEY_SOFT_LEFT=6;
	static final byte KEY_SOFT_RIGHT=7;
	static final byte KEY_CLEAR=8;

	static int colorWhite = 0xFFFFFF;
	static int colorBrick = 0xB557C6;
	static int colorRed = 0xFF0000;
	static int colorGreen = 0x00FF00;
	static int colorBlue = 0x0000FF;
	static int colorYellow = 0xFFFF00;
	static int colorCyan = 0x00FFFF;
	/**
	 * Default pixel value treated as see-through by splitImage; detectTransparentColor replaces it
	 * with the colour the device reports for a blank mutable image.
	 */
	static int transparentColor = 0xFFFFFFFF;
	
	
	static final byte KEY_NUM0 =48;
	static final byte KEY_NUM1 =49;
	static final byte KEY_NUM2 =50;
	static final byte KEY_NUM3 =51;
	static final byte KEY_NUM4 =52;
	static final byte KEY_NUM5 =53;
	static final byte KEY_NUM6 =54;
	static final byte KEY_NUM7 =55;
	static final byte KEY_NUM8 =56;
	static final byte KEY_NUM9 =57;
	static final byte KEY_STAR =42;
	static final byte KEY_POUND =35;

	static final byte ACTION_UP=0x01;
	static final byte ACTION_DOWN=0x02;
	static final byte ACTION_LEFT=0x03;
	static final byte ACTION_RIGHT=0x04;
	static final byte ACTION_FIRE=0x05;
	static final byte ACTION_MENU=0x15;
	static final byte ACTION_BACK=0x16;
	
	//--- State Setting -----------
	public ArkGameCanvas(){
		startState = 2;
	}
	

	/**
	 * A new mutable image is filled by the platform, so its one pixel shows what untouched areas
	 * read back as. A report of opaque black is swapped for opaque white, and any exception leaves
	 * the previous value in place.
	 */
	void detectTransparentColor(){
		try{
			Image temp = Image.createImage(1,1);
			int[] data =new int[temp.getWidth()*temp.getHeight()];
			temp.getRGB(data,0,temp.getWidth(),0,0,temp.getWidth(),temp.getHeight());
			transparentColor = data[0]; 
			if (transparentColor==0xFF000000) transparentColor = 0xFFFFFFFF;
		}catch(Exception e){}
	}
	
	static boolean paused;
	static boolean soundOn;
	static boolean gameOver;
	static boolean levelComplete;
	static boolean retryRequested;
	static boolean resourcesLoaded;
	static boolean running;
	static boolean dirty;
	public static boolean debugMode = false;
	
	protected void paint(Graphics g){}
	
	/**
	 * Accepts keycode 53 (the '5' key), KEY_FIRE (5) or ACTION_MENU (0x15) as selection.
	 */
	public static boolean isSelectKey(int key){
		if ((key==KEY_NUM5)||(key==KEY_FIRE)||(key==ACTION_MENU)) return true;
		else return false;
	}
	
	public static String speakerName = null;
	/**
	 * A null or empty string is ignored, so the previous pendingText stays in place.
	 */
	public void setPendingText(String s){
		if ((s==null)||(s.compareTo("")==0)) return;
		pendingText = s;
	}
	
	static Random random = new Random();
	
	public void playMidi(String info){
		// Starts looping playback (count -1) only when nothing is playing, so a second call does
		// not restart the tune.
		if (player.playing==0)player.play(info,-1);
	}

	public void pauseMusic(){
		// Stops only when the volume is above zero and the player reports it is playing.
		if(MidiPlayer.volume>0){
			if (player.playing==1)player.stop();
		}
	}


	static Image[] borderImages;
	boolean wasPressed;
	int hitCount;
	int charIndex;
	boolean charPending;
	public void playIntroMusic(final int sound){
		String resource = "/xiaoguai.mid";

		// The sound argument is not read; the same looping resource is started, and only when the
		// player is idle.
		if(player.playing==0)
			player.play(resource, -1);
	}
	
	public static String pendingText = "";

	public static MidiPlayer player= MidiPlayer.getInstance();
	
	public static void drawPixelBuffer(Graphics g,int bufferColor,int bx,int by,int bw,int bh){
		boolean split = false;
		// Refilling the whole buffer is skipped when the colour matches the last fill, so repeated
		// fills of one colour cost only the draw calls.
		if(lastFillColor!=bufferColor){
			for(int i=0;i<pixelBuffer.length;i++){
				pixelBuffer[i] = bufferColor;
			}
			lastFillColor = bufferColor;
		}
		// Large fills are drawn as four bands of bh>>2 rows, each read from the start of the
		// buffer, then the last bh&3 rows. The buffer then only needs bw*(bh>>2) entries. For
		// example, bh=50 draws four bands of 12 rows and one of 2.
		if(bh>(screenHeight>>2) && (bw==screenWidth))
			split = true;
		// A fill larger than the buffer also takes the banded path, which reads only bw*(bh>>2)
		// entries.
		if(bw*bh>pixelBuffer.length)
			split = true;
		if(split){
			for(int i =0;i<4;i++){
				g.drawRGB(pixelBuffer,0,bw,bx,by+(bh>>2)*i,bw,bh>>2,true);
			}
			g.drawRGB(pixelBuffer,0,bw,bx,by+(bh>>2)*4,bw,bh&3,true);
		}else{
			g.drawRGB(pixelBuffer,0,bw,bx,by,bw,bh,true);
		}
	}
	
	/**
	 * Draws a numeric string from a horizontal strip of fixed-width glyphs, digits 0 to 9 followed
	 * by extra symbols. Each character is clipped to one glyph cell and the strip is shifted left
	 * by number*width, so for "12" the '1' is drawn with the strip placed width pixels left of px.
	 * The caller's clip is saved first and restored afterwards.
	 */
	public static void drawNumberString(Graphics g,Image src,String sNumber,int basex,int basey,int width,int margin){
		int px=0,py=0;
		int clipXold=0,clipYold=0,clipWidthold=0,clipHeightold=0;
		clipXold = g.getClipX();
		clipYold = g.getClipY();
		clipWidthold = g.getClipWidth();
		clipHeightold = g.getClipHeight();
		for (int i=0;i<sNumber.length();i++){
			// For a one-character string, hashCode equals that character's code, so '0' gives 48
			// and number 0.
			int c=sNumber.substring(i,i+1).hashCode();
			px=i*(width+margin)+basex;
			py=basey;
			// '/', '+' and '-' use the glyphs that follow '9' in the strip
			if (c==47) c=58;
			if (c==43) c=59;
			if (c==45) c=60;
			int number=c-48;
			g.setClip(px,py,width,src.getHeight());
			g.clipRect(px,py,width,src.getHeight());
			g.drawImage(src,px-number*width,py,Graphics.TOP+Graphics.LEFT);
		}
		g.setClip(clipXold,clipYold,clipWidthold,clipHeightold);
		g.clipRect(clipXold,clipYold,clipWidthold,clipHeightold);
	}
	
	/**
	 * The outline is the string drawn four times, offset by one pixel left, right, up and down,
	 * before the text colour is drawn on top.
	 */
	public static void drawOutlinedText(Graphics g,String s,int x,int y,int outlineColor,int textColor, boolean outline){
		if (outline){
			g.setColor(outlineColor);
			g.drawString(s, x-1, y, ANCHOR_TOP_LEFT);
			g.drawString(s, x+1, y, ANCHOR_TOP_LEFT);
			g.drawString(s, x, y-1, ANCHOR_TOP_LEFT);
			g.drawString(s, x, y+1, ANCHOR_TOP_LEFT);
		}
		g.setColor(textColor);
		g.drawString(s, x, y, Graphics.TOP+Graphics.LEFT);
	}
	
	public static int measureText(String s,Font font){
		return font.stringWidth(s);
	}
	
	/**
	 * On failure a message is printed and null is returned; drawSprite skips null images.
	 */
	public static Image loadImage(String imageUrl){
		Image image=null;
		try {
			image=Image.createImage(imageUrl);
		} catch (Exception e) {
			System.out.println("Can not load "+imageUrl);
		}
		return image;
	}
	
	/**
	 * Cuts a sheet into ew by eh tiles in row-major order, with any partial tiles at the right or
	 * bottom edge dropped. Each tile is drawn into a mutable image at a negative offset, then
	 * rebuilt as an RGB image with every transparentColor pixel set to 0, fully transparent.
	 */
	public static Image[] splitImage(Image srcImage,int ew,int eh){
		int sx=0,rx=0,ry=0;
		int w,h,count;
		w=srcImage.getWidth()/ew;
		h=srcImage.getHeight()/eh;
		count=w*h;
		Image dstImages[]=new Image[count];
		// each step shifts the source left by one tile width
		for (int i=0;i<count;i++,sx-=ew){
			dstImages[i]=Image.createImage(ew,eh);
			// With sx negative, Java's remainder and division are also negative: for a
			// 30-pixel-wide sheet and ew=10, tile 1 draws at rx=-10, ry=0, and tile 3 at rx=0,
			// ry=-eh, the first tile of the second row.
			rx=sx%srcImage.getWidth();
			ry=sx/srcImage.getWidth()*eh;
			dstImages[i].getGraphics().drawImage(srcImage,rx,ry,ANCHOR_TOP_LEFT);
			int[] rgbData=new int[ew*eh];
			dstImages[i].getRGB(rgbData,0,ew,0,0,ew,eh);
			for (int j=0;j<rgbData.length;j++){
				if (rgbData[j]==transparentColor){
					rgbData[j]=0;
				}
			}
			dstImages[i]=Image.createRGBImage(rgbData,ew,eh,true);
		}
		return dstImages;
	}
	
	public static void drawSprite(Graphics g,Image sprite,int dx,int dy){
		if (sprite!=null) g.drawImage(sprite,dx,dy,ANCHOR_TOP_LEFT);
	}
	
	/**
	 * Treats the sprite as a grid with stype frames per row, with type as the frame index: for
	 * stype=4 and type=6 the source is column 2, row 1. The anchor argument is passed in
	 * drawRegion's transform position, and 0 is passed as the destination anchor.
	 */
	public static void drawSpriteRegion(Graphics g,Image sprite,int xstart,int ystart,int width,int height,int type,int stype,int anchor){
		if (sprite!=null) g.drawRegion(sprite,type%stype*width,type/stype*height,width,height,anchor,xstart,ystart,0);
	}
	
	/**
	 * Draws a nine-part frame from borderImages: 0, 2, 6 and 8 are the corners, 1 and 7 the top
	 * and bottom edges, 3 and 5 the left and right edges. Nothing is drawn until borderImages is
	 * set. With border true only a colour fill is drawn; edges and corners are drawn only when
	 * border is false.
	 */
	public static void drawPanel (Graphics g,int x,int y,int w,int h,boolean fill,boolean border,int color){
		if (borderImages==null) return;
		if (fill){
			// Filled panels are at least 8 wide and 16 tall.
			if(w<8)
				w=8;
			if(h<16)
				h=16;
			if(border){
				shadowColor=color;
				drawPixelBuffer(g,shadowColor, x, y, w, h);
			}else{
				g.setColor(0xd2c89e);
				g.fillRect(x+3,y+3,w-6,h-3);
			}
		}
		if (border==false){
			g.setClip(x-3,y,w-4,h);
			// One extra tile is drawn to cover the remainder of w, and the clip set above trims
			// the overflow.
			for (int i=0;i<w/borderImages[1].getWidth()+1;i++){
				drawSprite(g,borderImages[1],x+borderImages[1].getWidth()*i+4,y);
				drawSprite(g,borderImages[7],x+borderImages[1].getWidth()*i+4,(y+h-borderImages[7].getHeight()));
			}
			
			if(w>8 && h>8){
				g.setClip(x,y+3,w,h-6);
			for (int i=0;i<h/borderImages[3].getHeight()+1;i++){
				drawSprite(g,borderImages[3],x,y+borderImages[3].getHeight()*i);
				
				drawSprite(g,borderImages[5],x+w-borderImages[5].getWidth(),y+borderImages[5].getHeight()*i);
			}}
			
			if(w>8 && h>8){
			g.setClip(0,0,screenWidth,screenHeight);
			drawSprite(g,borderImages[0],x,y);
			drawSprite(g,borderImages[2],x+w-borderImages[2].getWidth(),y);
			drawSprite(g,borderImages[6],x,(y+h-borderImages[6].getHeight()));
			drawSprite(g,borderImages[8],x+w-borderImages[8].getWidth(),(y+h-borderImages[8].getHeight()));}
		}
	
	// Leaves the clip at the full screen whatever it was on entry.
	g.setClip(0,0,screenWidth,screenHeight);
	}
	
	/**
	 * Breaks s into lines by summing smallFont character widths from index 1 onward. A line ends
	 * when the sum reaches px, with the breaking character starting the next line, or at a
	 * newline, which is dropped. The text after the last break becomes the final line, and an
	 * empty string yields an empty array.
	 */
	public static String[] wrapText(String s,int px){
		int lineWidth=0,widthBuffer=0;
		int index=0;
		String result[]=null;
		Vector v=new Vector(90);
		for (int i=1;i<s.length();i++){
			lineWidth+=smallFont.charWidth(s.charAt(i));
			if (lineWidth>=px||s.charAt(i)=='\n'){
				widthBuffer=i;
				v.addElement(s.substring(index,widthBuffer));
				index=i;
				if (s.charAt(i)=='\n'){
					index+=1;
				}
				lineWidth=0;
			}
		}
		if (widthBuffer<s.length()){
			if (s.charAt(widthBuffer)=='\n') widthBuffer++;
			v.addElement(s.substring(widthBuffer));
		}
		result=new String[v.size()];
		for (int i=0;i<v.size();i++){
			result[i]=(String)v.elementAt(i);
		}
		return result;
	}
	
	/**
	 * Returns the index-th field, counting from 1. For "a,b,c" with index 2 and ",", the start is
	 * 2 and the end is 3, giving "b".
	 */
	public static String getNthField(String s,int index,String symbol){
		int beginIndex=indexOfNth(s,index,symbol);
		int endIndex=indexOfNthEnd(s,index,symbol);
		return s.substring(beginIndex,endIndex);
	}
	
	/**
	 * Gives the offset just past the (n-1)th separator, or -1 if there are too few separators;
	 * n==1 is always 0.
	 */
	public static int indexOfNth(String s,int n,String symbol){
		if (n==1) return 0;
		int index=0,count=1;
		while (true){
			int i=s.indexOf(symbol,index);
			count++;
			if (i==-1) return -1;
			index=i+symbol.length();
			if (count==n) break;
		}
		return index;
	}
	
	/**
	 * Gives the offset of the nth separator, or s.length() when there are fewer, so the last field
	 * runs to the end.
	 */
	public static int indexOfNthEnd(String s,int n,String symbol){
		int index=0,count=0;
		while (true){
			int i=s.indexOf(symbol,index);
			count++;
			if (i==-1) return s.length();
			if (count==n) return i;
			index=i+symbol.length();
		}
	}
	
	/**
	 * Any parse failure, including null, gives 0, so 0 cannot be told apart from a bad number.
	 */
	public static int parseIntSafe(String s){
		try{
			return Integer.parseInt(s);
		}catch(Exception e){}
		return 0;
	}
	
	/**
	 * Decodes one-, two- and three-byte UTF-8 sequences by checking the 0x80 and then the 0x20 bit
	 * of the lead byte. For example, bytes 0xC3 0xA9 give (0x03<<6)+0x29 = 0xE9.
	 */
	public static String decodeUtf8(byte[] dt,int index,int length){
		char ch[]=new char[length<<1];
		int i=0,j=0;
		while (i<length){
			try{
				if ((dt[i+index]&0x80)!=0){
					if ((dt[i+index]&0x20)!=0){
						ch[j++]=(char)(((dt[i+index]&0xf)<<12)+((dt[1+i+index]&0x3f)<<6)+((dt[2+i+index]&0x3f)<<0));
						i+=3;	
					}
					else{
						ch[j++]=(char)(((dt[i+index]&0x1f)<<6)+((dt[i+1+index]&0x3f)<<0));
						i+=2;
					}
				}else{
					ch[j++]=(char)dt[i+index];
					i++;
				}
			}catch(Exception e){}
		}
		// The buffer is twice the byte length, so it is never outrun by j.
		return new String(ch,0,j);
	}
	
	/**
	 * Big-endian: bytes {0,0,1,2} give 258. Only the first four bytes are read.
	 */
	public static int readInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public final String getField(String s,int index){
		try{
			s=s.substring(1).trim();
			if (s.length()<=0) return null;
			return getNthField(s+",",index,",");
		}catch(Exception e){}
		return null;
	}

	/**
	 * Matches "true" in any case; a missing field throws inside and yields false.
	 */
	public final boolean getBoolField(String s,int index){
		try{
			if (getField(s,index).toLowerCase().compareTo("true")==0){
				return true;
			}else return false;
		}catch(Exception e){}
		return false;
	}

	public final int getIntField(String s,int index){
		try{
			String field=getField(s,index).trim();
			// A field equal to a name in variableNames resolves to that entry in variableValues.
			// Anything else is parsed as a number, with 0 on failure.
			if (findKeyIndex(field)>=0){
				return getValueByKey(field);
			} else{
				return parseIntSafe(field);
			}
		}catch(Exception e){}
		return 0;
	}

	/**
	 * A linear scan over names, ignoring case; -1 means unknown.
	 */
	public final int findKeyIndex(String s){
		for (int i=0;i<variableCount;i++){
			if (variableNames[i].toLowerCase().compareTo(s.toLowerCase())==0){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 for an unknown name, the same as a stored 0, so callers test findKeyIndex first
	 * where the difference matters.
	 */
	public final  int getValueByKey(String key){
		for (int i=0;i<variableCount;i++){
			if (variableNames[i].toLowerCase().compareTo(key.toLowerCase())==0){
				return variableValues[i];
			}
		}
		return 0;
	}


	/**
	 * Labels are scene lines ending in ':'. A matching call sets sceneLine to the label's own
	 * index.
	 */
	public final void jumpToLabel(String s){
		for (int i=0;i<sceneLines.size();i++) {
			String entry=((String)sceneLines.elementAt(i)).toLowerCase();
			s=s.toLowerCase();
			// Entries are matched case-insensitively against the name plus ":". With no match,
			// sceneLine is unchanged.
			if (entry.compareTo(s+":")==0){
				sceneLine=i;
				break;
			}
		}
	}

	/**
	 * Looks for operators in the fixed order < = > ! ] [, not by position, so the first one in
	 * that list that appears anywhere in the line is used. "]" means >= and "[" means <=. For
	 * "ark1]5" the left is variableValues[2] and the result is whether it is at least 5. The left
	 * side is only looked up as a name, so an unknown name or a literal gives 0. A line with none
	 * of these operators is false.
	 */
	public final boolean evaluateExpression(String line){
		int operatorPos=0;
		String operators[]={"<","=",">","!","]","["};
		int i1=0,i2=0;
		for (int i=0;i<operators.length;i++){
			operatorPos=line.indexOf(operators[i]);
			if (operatorPos>=0) {i1=i; break;}
		}
		if (operatorPos<0) return false;
		// The left text is not trimmed, so spaces before the operator make the lookup miss and
		// give 0.
		int left=getValueByKey(line.substring(0,operatorPos));
		String part=line.substring(operatorPos+1,line.length());
		if (findKeyIndex(part)==-1){
			i2=parseIntSafe(line.substring(operatorPos+1,line.length()));
		}
		else{
			i2=getValueByKey(part);
		}
		switch(i1){
			case 0:return left<i2;
			case 1: return left==i2;
			case 2:return left>i2;
			case 3:return left!=i2;
			case 4:return left>=i2;
			case 5:return left<=i2;
			default: return true;
		}
	}

	/**
	 * && is split before ||, so "a=1||b=2&&c=3" evaluates (a=1||b=2) && c=3. An operator at
	 * position 0 matches neither branch, and the result is false.
	 */
	public final boolean evaluateCondition(String line){
		int andPos=line.indexOf("&&");
		int orPos=line.indexOf("||");
		if (andPos<0 && orPos<0) return evaluateExpression(line);
		if (andPos>0){
			String left=line.substring(0,andPos).trim();
			String right=line.substring(andPos+2,line.length()).trim();
			return evaluateCondition(left) && evaluateCondition(right);
		}
		if (orPos>0){
			String left=line.substring(0,orPos).trim();
			String right=line.substring(orPos+2,line.length()).trim();
			return evaluateCondition(left) || evaluateCondition(right);
		}
		return false;
	}

	 /**
	  * Treats values as weights out of 10000 and picks by cumulative sum. For {2000,3000,5000} a
	  * draw of 1500 gives 0, 4000 gives 1 and 9000 gives 2. Any draw past the total falls to the
	  * last index. The copy keeps the caller's array unchanged.
	  */
	 static int weightedRandomIndex(int[] values){
		if (values==null) return 0;
		if (values.length<=1) return 0;
		int seed=Math.abs(random.nextInt());
		seed=seed%10000;
		
		if (seed<values[0]){
			return 0;
		}
		
		int[] values1=new int[values.length];
		System.arraycopy(values,0,values1,0,values.length);
		for (int i=1;i<values1.length;i++){
			values1[i]+=values1[i-1];
			if (seed<values1[i]) return i;
		}
		
		return values.length-1;
	}

	 /**
	  * Result lies in [min, max): for 3 and 7, from 3 to 6. An empty or reversed range returns
	  * min.
	  */
	 static int randomRange(int min,int max){
		int range=max-min;
		if (range<=0) return min;
		return min+Math.abs(random.nextInt())%range;
	}

	 /**
	  * Stores a character index and raises charPending.
	  */
	 void setPendingChar(int ch){
			charPending = true;
			charIndex=ch;
	}

	 /**
	  * percent is in hundredths of a percent, clamped to 0..10000, so 2500 succeeds about a
	  * quarter of the time.
	  */
	 public static boolean rollPercent(int percent){
		if (percent<0) percent=0;
		if (percent>10000) percent=10000;
		return percent>Math.abs(random.nextInt())%10000;
	}

	 static int getTableValue(int index,int col){
		return lookupTableValue(-1,index,col);
	}

	 /**
	  * Fills a three-entry row for table index 0 to 6 and returns only entry 1, or entry 0 when
	  * col is negative. The row argument is not read, and an index outside 0 to 6 returns 0.
	  */
	 static int lookupTableValue(int row,int index,int col){
		int coli=1;
		if (col<0) coli=0;
		// valueCount must be at least 3, since each case writes entries 0 to 2.
		int[] advValues=new int[valueCount];
		switch (index) {

			case 0:
				advValues[0]=10;
				advValues[1]=20;
				advValues[2]=30;
				break;

			case 1:
				advValues[0]=10;
				advValues[1]=20;
				advValues[2]=30;
				break;

			case 2:
				advValues[0]=6;
				advValues[1]=5;
				advValues[2]=3;
				break;

			case 3:
				advValues[0]=4;
				advValues[1]=3;
				advValues[2]=2;
				break;

			case 4:
				advValues[0]=5;
				advValues[1]=10;
				advValues[2]=15;
				break;

			case 5:
				advValues[0]=2;
				advValues[1]=3;
				advValues[2]=4;
				break;

			case 6:
				advValues[0]=5;
				advValues[1]=10;
				advValues[2]=15;
				break;

		}
		return advValues[coli];
	}

	/**
	 * Cells are bytesPerCell bytes, starting after an initial bytesPerCell-byte block. With the
	 * default widths, row 1, column 2 reads offsets 30 and 31. The high byte is not masked, so
	 * results are signed 16-bit values.
	 */
	public static int readMapShortA(int row,int col){
		int i=row*mapWidthA*bytesPerCell+col*bytesPerCell+bytesPerCell;
		int hi=(levelMapA[i])<<8;
		int lo=(levelMapA[i+1])&0xFF;
		return hi|lo;
	}
	/**
	 * Same layout as readMapShortA, with rows of mapWidthB cells.
	 */
	public static int readMapShortB(int row,int col){
		int i=row*mapWidthB*bytesPerCell+col*bytesPerCell+bytesPerCell;
		int hi=(levelMapB[i])<<8;
		int lo=(levelMapB[i+1])&0xFF;
		return hi|lo;
	}
	static int valueCount = 3;

	// 游戏部分
	public static byte characterRecordSize =16;
	public static byte actorRecordSize=70;
	static byte mapWidthA=12;
	static byte tileSize=35;
	static byte bytesPerCell=2;
	static byte spriteSize=14;
	static byte mapWidthB=10;
	static byte panelMargin=18;

	static byte levelMapA[];
	static byte actorTable[];
	static byte spriteData[];
	static byte levelMapB[];
	static byte soundData[];
	static String characterNames[];
	static String helpLines[];
	static String characterArt[];
	static String actorNames[];
	static String actorArt[];
	static String messages[];
	static String dialogTexts[];
	static String itemNames[];
	static String scriptLines[];
	static String buttonLabels[];
	static String tipTexts[];
	static String keywords[];
	static String titleTexts[];

	/**
	 * Wrapped lines are drawn in black, 0x14 (20) pixels apart; a drawing exception stops the rest
	 * silently.
	 */
	void drawWrappedText(Graphics g,String s,int x,int y,int maxWidth) {
		String[] lines=wrapText(s,maxWidth);
		g.setColor(0x000000);
		try{
			for (int i=0;i<lines.length;i++){
				g.drawString(lines[i],x,y+0x14*i,ANCHOR_TOP_LEFT);
			}
		}catch(Exception e){}
	}

}
