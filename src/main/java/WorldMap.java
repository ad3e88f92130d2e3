/*
 * Shows a scrollable world map on which the player steps between 48 numbered nodes, each with a
 * map position, up to four neighbours and an optional name. handleKey moves currentNode along a
 * link and sets moved. update then scrolls the view toward that node, drifts the clouds, and once
 * the scroll has settled after a move opens the node's script from a resource archive. draw
 * renders the map, fort and village markers, clouds, the node name and black bands at the offsets
 * update computed, skipping any image that is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WorldMap {
	Image bigMapImage;
	Image villageImage;
	Image fortImage;
	Image cloudImage;

    /**
     * Cloud positions are in map coordinates, so clouds move with the scrolled map as well as
     * drifting left by cloudSpeed each update.
     */
    int[] cloudX;
    int[] cloudY;
    int[] cloudSpeed;
    int	   baseSpeed;

    int currentNode, fortNode;

    /**
     * Coordinates are relative to the top-left of bigmap.png; adding scrollX and scrollY gives
     * screen positions.
     */
    int[] nodeX = {
	261, 248, 244, 247, 273, 250, 226, 210, 205, 195, // 0-9
	227, 227, 226, 219, 198, 203, 200, 208, 177, 153, // 10-19
	120, 93, 72, 49, 118, 110, 96, 70, 54, 43, // 20-29
	19, 17, 30, 19, 46, 67, 103, 80, 56, 34, // 30-39
	13, 14, 46, 70, 98, 118, 139, 156}; // 40-47
	    
    int[] nodeY = {
	49, 27, 11, -4, 147, 149, 152, 132, 120, 103,
	129, 111, 94, 72, 63, 52, 44, 30, 52, 50,
	56, 53, 60, 67, 74, 89, 111, 131, 142, 154,
	165, 133, 118, 107, 104, 100, 37, 29, 24, 23,
	22, 8, 0, -5, -8, -7, 2, 0};
	
    // neighbours of each node: {down, left, up, right}, -1 if none
    int[][] nodeLinks = {
	{ -1,-1,1,-1 },   { 0,-1,2,-1 },   { 1,-1,3,-1 },       { 2,-1,-1,-1 },
	{ -1,5,-1,-1 },   { -1,6,-1,4 },   { -1,7,10,5 },       { -1,-1,8,6 },
	{ 7,-1,9,-1 },    { 8,-1,-1,-1 },  { 6,-1,11,-1 },      { 10,-1,12,-1 },
	{ 11,-1,13,-1 },  { 12,14,15,-1 }, { -1,18,-1,13 },     { 13,18,16,-1 },
	{ 15,-1,17,-1 },  { 16,-1,-1,-1 }, { 14,19,-1,15 },     { -1,20,-1,18 },
	{ 24,21,36,19 },  { -1,22,-1,20 }, { -1,23,-1,21 },     { -1,-1,-1,22 },
	{ 25,-1,20,-1 },  { 26,-1,24,-1 }, { 27,35,25,-1 },     { 28,-1,26,-1 },
	{ 29,-1,27,-1 },  { -1,30,28,-1 }, { -1,-1,31,29 },     { 30,-1,32,-1 },
	{ 31,-1,33,-1 },  { 32,-1,-1,34 }, { -1,33,-1,35 },     { -1,34,-1,26 },
	{ 20,37,-1,-1 },  { -1,38,-1,36 }, { -1,39,-1,37 },     { -1,40,-1,38 },
	{ -1,-1,41,39 },  { 40,-1,-1,42 }, { -1,41,-1,43 },     { -1,42,-1,44 },
	{ -1,43,-1,45 },  { -1,44,-1,46 }, { -1,45,-1,47 },     { -1,46,-1,-1 }};
	
    int drawX, drawY, markerX, markerY;
    int mapWidth, mapHeight;
    /**
     * Only scrollX changes in update; scrollY stays 60, putting the map just below the 60-pixel
     * top band.
     */
    int scrollX, scrollY = 60;
    /**
     * moved is 1 from a successful key move until update sees the scroll settle; the prev values
     * hold the last frame's scroll for that check.
     */
    int moved = 0, prevScrollX = 0, prevScrollY = 0;
	
    /**
     * Indexed by node number; an empty name hides the name panel in draw.
     */
    String[] nodeNames = {
	"无极村", "", "", "晶灵山洞", "河边", "", "陵阳村", "", "", "凤鸣山",
	"", "", "", "", "", "", "", "制作人峡谷",
	"", "", "\u6fee\u9633\u57ce", "", "", "迷幻森林", "", "", "", "",
	"", "", "", "", "", "", "", "", "", "",
	"", "", "", "", "", "", "", "", "", ""};

	
	public WorldMap(int sNode, int cNode) {
		bigMapImage = ArkGameCanvas.loadImage("/bigmap.png");
		mapWidth = bigMapImage.getWidth();
		mapHeight = bigMapImage.getHeight();
	
		villageImage = ArkGameCanvas.loadImage("/lv.png");
		fortImage = ArkGameCanvas.loadImage("/mb.png");
		cloudImage = ArkGameCanvas.loadImage("/yun.png");
	
		currentNode = sNode;
		fortNode = cNode;

	    baseSpeed = 100;
	    
	    cloudX = new int[3];
	    cloudY = new int[3];
	    cloudSpeed = new int[3];
	    for (int i = 0; i < 3; i++) {
		cloudY[i] = Math.abs(ArkGameCanvas.random.nextInt()) % 190 + 4;
		cloudX[i] = Math.abs(ArkGameCanvas.random.nextInt()) % 100 + 240;
		cloudSpeed[i] = 2;
	    }
	}
	
	
    /**
     * Reloads after releaseImages; mapWidth and mapHeight are kept from the constructor.
     */
    public void loadImages() {
		bigMapImage = ArkGameCanvas.loadImage("/bigmap.png");
		villageImage = ArkGameCanvas.loadImage("/lv.png");
		fortImage = ArkGameCanvas.loadImage("/mb.png");
		cloudImage = ArkGameCanvas.loadImage("/yun.png");	
	}
	
	public void releaseImages() {
		bigMapImage = null;	
		villageImage = null;
		fortImage = null;
		cloudImage = null;
	}

    int frameCounter;
	
    public void draw(Graphics g) {
		drawX = scrollX;
		drawY = scrollY;
	
		markerX = nodeX[currentNode] + scrollX;
		markerY = nodeY[currentNode] + scrollY;
	    
		// map background
		if (bigMapImage != null) {
		    g.drawImage(bigMapImage, drawX, drawY+4, 0);
		}
	    
		if (fortImage != null) {
		    ArkGameCanvas.drawSpriteRegion(g, fortImage,
				   drawX + nodeX[fortNode],  drawY + nodeY[fortNode] + 8, 
				   16, 16, 
				   frameCounter%4, 4,
				   0);
		}
		    
		if (villageImage != null) {
		    // frameCounter%2 bobs the marker down one pixel on alternate frames.
		    g.drawImage(villageImage, markerX, markerY+10 + frameCounter%2, 
			    0);
		}
	    
		// clouds
		if (cloudImage != null) {
		    for (int i = 0; i < 3; i++) {
				g.drawImage(cloudImage, cloudX[i] + drawX, cloudY[i]+drawY, 0);
		    }
		}
	    
	    // Village Name
	    if (nodeNames[currentNode].compareTo("") != 0) {
			ArkGameCanvas.drawPanel(g, 0, 60,
						ArkGameCanvas.measureText(nodeNames[currentNode],
									      ArkGameCanvas.smallFont)+30, 40, 
						true, false, 0);
			g.setColor(0x000000);	    
			g.drawString(nodeNames[currentNode], 10, 67, 0);
	    }
	    
	    // bars
	    g.setColor(0x000000);
	    // Drawn last so the bands cover any map or cloud pixels in the top 60 rows and in the 60
	    // rows from y 260.
	    g.fillRect(0,0,ArkGameCanvas.screenWidth,60);
	    g.fillRect(0,260,ArkGameCanvas.screenWidth,60);
	}
	
	
    public void update() { 
		prevScrollX = scrollX;
		prevScrollY = scrollY;
		
		// scroll map
		if (nodeX[currentNode] + scrollX > (ArkGameCanvas.screenWidth * 2) / 3) {
			scrollX -= 20; 
		} 
		if (nodeX[currentNode] + scrollX < (ArkGameCanvas.screenWidth / 3) ) {
			scrollX += 20;
		}
		
		// The clamp runs after the steps, so at the map edges the node may stay outside the middle
		// third.
		if (scrollX > 0) {
			scrollX = 0;
		}
		
		if (scrollX < -(mapWidth - ArkGameCanvas.screenWidth)) {
			scrollX = -(mapWidth - ArkGameCanvas.screenWidth);
		}
		
		frameCounter++;
		
		// cloud
		for (int i=0; i<3; i++) {
			// Uses drawX from the last draw, so a cloud respawns once its screen x passes -30,
			// reappearing at map x 300 to 399 and y 60 to 249.
			if ((cloudX[i] + drawX) > -30) {
				cloudX[i] -= cloudSpeed[i];
			} else {
				cloudY[i] = Math.abs(ArkGameCanvas.random.nextInt()) % 190 + 60;
				cloudX[i] = Math.abs(ArkGameCanvas.random.nextInt()) % 100 + 300;
			}
		}
			 
		// A frame with no scroll change after a move means the map has settled; the node's script,
		// such as "/bm20.s" for node 20, then opens once because moved is cleared.
		if ((prevScrollX == scrollX) && (prevScrollY == scrollY) && 
			(moved == 1)){
		    moved = 0;	
		    
		    ResourceArchive archive =
		    	new ResourceArchive("/bm.pak");
		    
		    GameMidlet.canvas.showArchive(archive,"/bm"+currentNode+".s");

		}
	}
	
	
    public void handleKey(int keyState) {
		switch(keyState) {
			case ArkGameCanvas.ACTION_UP:
			case ArkGameCanvas.KEY_NUM2:
				// Only a link of 0 or more moves the marker and sets moved; a key toward -1 is
				// ignored.
				if (nodeLinks[currentNode][2] >= 0) {
					moved = 1;
					currentNode = nodeLinks[currentNode][2];
				}
				break;
				
			case ArkGameCanvas.ACTION_DOWN:
			case ArkGameCanvas.KEY_NUM8:
				if (nodeLinks[currentNode][0] >= 0) {
					moved = 1;
				    currentNode = nodeLinks[currentNode][0]; 
				}
				break;	
				
			case ArkGameCanvas.ACTION_LEFT:
			case ArkGameCanvas.KEY_NUM4:
				if(nodeLinks[currentNode][1] >= 0) {
					moved = 1;
 				    currentNode = nodeLinks[currentNode][1];
				}
				break;
				
			case ArkGameCanvas.ACTION_RIGHT:
			case ArkGameCanvas.KEY_NUM6:
				if(nodeLinks[currentNode][3] >= 0) {
					moved = 1;
 				    currentNode = nodeLinks[currentNode][3];
				}
				break;

			default:
				break;
		}	
	}
}
