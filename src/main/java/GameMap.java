/*
 * Holds the current map's grid data and drives the wandering enemy sprites on it. layers is
 * indexed [layer][x][y], and layer 2 serves as the passability grid: -1 is free, while 0 and 1
 * block. moveCamera sets the MapScreen offsets from an actor's tile. placeEnemySprites measures a
 * sprite in tiles, gets non-overlapping free areas from findSpawnPoints and canPlaceAt, and adds
 * one sprite per area. moveEnemySprite then steps a sprite at random and starts a battle through
 * Actor when it touches the player's map sprite.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameMap implements Layout
{
	public static int layerCount = 0;
	public static int mapWidth = 0;
	public static int mapHeight = 0;
	public static int tileWidth = 0;
	public static int tileHeight = 0;
	static String sceneTitle;
	static Image mapImage;
	static boolean cameraEnabled = true;
	static int[][][] layers;
	static int[][] tileFlags;
	static int[][] mapAnimations;
	/**
	 * Each row starts with tile x, tile y, width and height. placeExitMarkers skips any row whose
	 * fifth value is -1.
	 */
	static int[][] exitAreas = new int[5][5];
	static int[][] entranceAreas = new int[5][5];
	static int[] visitCounts = null;
	static String mapName = null;
	static String mapImageName = null;
	static Vector enemyNames = new Vector();
	static int[][] spawnPoints; // tile x, y of each placed sprite
	private static int tilesWide;
	private static int tilesHigh;
	static boolean inBattle = false;
	static int maxEnemies;
	private static Sprite[] enemySprites;
	static String enemySpriteName;
	/**
	 * Centers the actor in the view, then clamps so the view does not run past the map's
	 * right/bottom edge and then past its left/top edge. Example: a 20-tile map with 16-pixel
	 * tiles is 320 pixels wide. In a 240-pixel view, an actor at tile 18 gives offsetX = -288+120
	 * = -168, and because 320-168 = 152 <= 240 it is clamped to -80. The left clamp runs last, so
	 * a map narrower than the view ends at offset 0.
	 */
	static void moveCamera(Actor actor)
	{
		if (!cameraEnabled)
			{
				return;
			}
		int mapPixelW = mapWidth*tileWidth;
		int mapPixelH = mapHeight*tileHeight;
		int resX = actor.tileX*tileWidth;
		int resY = actor.tileY*tileHeight;
		MapScreen.offsetX = -resX+MapScreen.viewWidth/2;
		MapScreen.offsetY = -resY+MapScreen.viewHeight/2;
		if (mapPixelW+MapScreen.offsetX <= MapScreen.viewWidth)
			{
				MapScreen.offsetX = -(mapPixelW-MapScreen.viewWidth);
			}
		if (MapScreen.offsetX >= 0)
			{
				MapScreen.offsetX = 0;
			}
		if (mapPixelH+MapScreen.offsetY <= MapScreen.viewHeight)
			{
				MapScreen.offsetY = -(mapPixelH-MapScreen.viewHeight);
			}
		if (MapScreen.offsetY >= 0)
			{
				MapScreen.offsetY = 0;
			}
		// The wipe center is updated only for an actor that has a tile on the map.
		if (!(actor.tileX == -1 || actor.tileY == -1))
			{
				MapScreen.wipeCenterX = resX+MapScreen.offsetX; MapScreen.wipeCenterY = resY+MapScreen.offsetY;
				MapScreen.wipeLimit = MapScreen.viewHeight/12;
			}
	}
	/**
	 * Skips unit 0. For every other active, placed unit, it marks that unit's tile and the tile
	 * below it as blocked (0). The y+1 test keeps that second row inside the grid.
	 */
	static void updateTileFlags()
	{
		GameUtil.copy2D(layers[2], tileFlags);
		for (int i = 1; i < ResourceLoader.units.length; i++)
			{
				if (!ResourceLoader.units[i].active
						|| ResourceLoader.units[i].tileX == -1
						|| ResourceLoader.units[i].tileY == -1)
					{
						continue;
					}
				final int x = ResourceLoader.units[i].tileX;
				final int y = ResourceLoader.units[i].tileY;
				if (x < 0 || y < 0
						|| x >= GameMap.mapWidth
						|| y >= GameMap.mapHeight
						|| y+1 >= GameMap.mapHeight)
					{
						continue;
					}
				layers[2][x][y] = 0;
				layers[2][x][y+1] = 0;
			}
	}
	/**
	 * Adds one marker sprite per used exit, placed half a tile left of the area's center and one
	 * tile above it. Example: an exit at tile x 3 with width 2 and 16-pixel tiles gives x =
	 * (6+2-1)*16/2 = 56. Clearing nextMapIndex afterwards makes isMapSwitchPending return false.
	 */
	public static void placeExitMarkers(String name)
	{
		Image image = ResourceLoader.loadImage("/animation/" + name);
		for (int j = 0; j < GameMap.exitAreas.length; j++)
			{
				if (GameMap.exitAreas[j][4] == -1)
					{
						continue;
					}
				ResourceLoader.addSprite(name, image,
						(GameMap.exitAreas[j][0]*2+GameMap.exitAreas[j][2]-1)*GameMap.tileWidth/2,
						(GameMap.exitAreas[j][1]*2+GameMap.exitAreas[j][3]-2)*GameMap.tileHeight/2);
			}
		ResourceLoader.nextMapIndex = -1;
	}
	public static int indexOfMap(String name)
	{
		return ResourceLoader.mapNames.indexOf(name);
	}
	public static String getMapName()
	{
		return mapName;
	}
	public static String getSceneTitle()
	{
		return sceneTitle;
	}
	public static String getMapImageKey()
	{
		return mapImageName;
	}
	public static boolean isMapSwitchPending()
	{
		if (ResourceLoader.nextMapIndex == -1)
			{
				return false;
			}
		return true;
	}
	public static boolean isInBattle()
	{
		return inBattle;
	}
	public static void endBattle()
	{
		inBattle = false;
		ScriptRunner.isScriptedBattle = false;
		if (Actor.encounterSprite != null)
			{
				Actor.encounterSprite.setPosition(-1,-1);
			}
	}
	public static void placeEnemySprites(String name, int idx)
	{
		// Does nothing unless the map lists enemy names and spawnPoints already holds an array.
		// The length of that array sets how many spawn points are requested.
		if (enemyNames.size() == 0)
			{
				return;
			}
		if (spawnPoints == null)
			{
				return;
			}
		enemySpriteName = name;
		maxEnemies = 3;
		Image image = ResourceLoader.loadImage("/animation/" + name);
		Sprite anim = ResourceLoader.createSpriteWithImage(name, image);
		final int pixelW = anim.getWidth();
		final int pixelH = anim.getHeight();
		// The footprint is counted in whole tiles, rounded up. For example, a 20-pixel-wide sprite
		// on 16-pixel tiles takes 2 tiles.
		tilesWide = pixelW/tileWidth+((pixelW % tileWidth == 0) ? 0 : 1);
		tilesHigh = pixelH/tileHeight+((pixelH % tileHeight == 0) ? 0 : 1);
		spawnPoints = findSpawnPoints(tilesWide, tilesHigh);
		enemySprites = new Sprite[spawnPoints.length];
		for (int i = 0; i < spawnPoints.length; i++)
			{
				// addSprite appends a sprite and then its name, so the new sprite sits second from
				// the end of spriteList.
				ResourceLoader.addSprite(name, image, -1, -1);
				Sprite enemySprite = (Sprite)ResourceLoader.spriteList.elementAt(
						ResourceLoader.spriteList.size()-2);
				enemySprites[i] = enemySprite;
				enemySprite.setX(spawnPoints[i][0]*tileWidth);
				enemySprite.setY(spawnPoints[i][1]*tileHeight);
			}
	}

	public static int[] getVisitCounts()
	{
		return visitCounts;
	}
	public static void setVisitCounts(int[] counts)
	{
		// Copies visitCounts.length entries, so counts must be at least that long.
		for (int i = 0; i < visitCounts.length; i++)
			{
				visitCounts[i] = counts[i];
			}
	}
	public static void clearVisitCounts()
	{
		GameUtil.fillZero(visitCounts, 0);
	}
	/**
	 * Runs one step for one enemy sprite. A battle starts if the notice timer has run out, the
	 * sprite touches the player's map sprite and no script is running. Otherwise, a roll of 10 or
	 * less only turns the sprite. A second roll of 80 or less moves it 8 pixels in a random
	 * direction, but only if every check below passes.
	 */
	static void moveEnemySprite(Sprite enemySprite)
	{
	final int PROB_CHANGE = 10; //percent
	final int PROB_MOVE = 80; //percent
	Actor player = null;
	
	player = ResourceLoader.units[0];
	Sprite playerSprite = Actor.getLayer(player, "map");
	if (MapScreen.noticeTimer >= MapScreen.noticeDuration
			&& enemySprite.collidesWith(playerSprite)
			&& !ScriptRunner.isScriptRunning)
			{
				Actor.encounterSprite = enemySprite;
				inBattle = true;
				Actor.startBattle();
				return;
			}
	int roll = GameUtil.randomRange(0, 100);
	if (roll <= PROB_CHANGE)
		{
			enemySprite.setDirection(GameUtil.randomRange(0, 3));
			return;
		}
	roll = GameUtil.randomRange(0, 100);
	if (roll <= PROB_MOVE)
		{
			int facing = GameUtil.randomRange(0, 3);
			int pixelX = enemySprite.getX();
			int pixelY = enemySprite.getY();
			switch (facing)
				{
					case 0:
						pixelX += 8;
						break;
					case 1:
						pixelY += 8;
						break;
					case 2:
						pixelX -= 8;
						break;
					case 3:
						pixelY -= 8;
						break;
				}
			int screenX = pixelX+MapScreen.offsetX;
			int screenY = pixelY+MapScreen.offsetY;
			int x = pixelX/tileWidth;
			int y = pixelY/tileHeight;
			if (x == -1 || y == -1)
				{
					return;
				}
			// The 2x2 tile block under the new position must contain no 0 or 1 cell in layer 2.
			if ((layers[2][x][y+1] == 0) ||
					(layers[2][x+1][y+1] == 0) ||
					(layers[2][x][y] == 0) ||
					(layers[2][x+1][y] == 0))
				{
					return;
				}
			if (layers[2][x][y+1] == 1 ||
					layers[2][x+1][y+1] == 1 ||
					layers[2][x][y] == 1 ||
					layers[2][x+1][y] == 1)
				{
					return;
				}
			// Each exit rectangle is shifted 8 pixels left and one tile up before the test, so a
			// sprite never steps into an exit.
			for (int i = 0; i < exitAreas.length; i++)
				{
					if (pixelX >= exitAreas[i][0]*tileWidth-8 &&
							pixelX <= (exitAreas[i][0]+exitAreas[i][2])*tileWidth-8 &&
							pixelY >= exitAreas[i][1]*tileHeight-tileHeight &&
							pixelY <= (exitAreas[i][1]+exitAreas[i][3])*tileHeight-tileHeight)
						{
							return;
						}
				}
			// spriteList alternates sprite and name, so only even indices hold sprites.
			for (int i = 0; i < ResourceLoader.spriteList.size(); i += 2)
				{
					Sprite other = (Sprite)ResourceLoader.spriteList.elementAt(i);
					if (enemySprite.getX() != -1 || enemySprite.getY() != -1)
						if (!enemySprite.equals(other) && enemySprite.collidesWith(other))
							{
								return;
							}
				}
			// The new position must keep the sprite inside the on-screen map area, one tile short
			// of the right and bottom edges.
			if (!(screenX >= 0 &&
					screenX < GameMap.mapWidth*GameMap.tileWidth+MapScreen.offsetX-tileWidth &&
					screenY >= 0 &&
					screenY < GameMap.mapHeight*GameMap.tileHeight+MapScreen.offsetY-tileHeight))
				{
					return;
				}
			enemySprite.setPosition(pixelX, pixelY);
			// The touch test runs again after the move, so a step onto the player starts the
			// battle in the same call.
			if (MapScreen.noticeTimer >= MapScreen.noticeDuration
					&& enemySprite.collidesWith(playerSprite)
					&& !ScriptRunner.isScriptRunning)
					{
						Actor.encounterSprite = enemySprite;
						inBattle = true;
						Actor.startBattle();
					}
		}
	}
	/**
	 * Scans rows from top to bottom. Each free cell whose width-by-height footprint fits is
	 * recorded as an x, y pair, and its footprint is then marked 2 so later areas cannot overlap
	 * it. It then draws up to spawnPoints.length areas at random without repeats; if fewer areas
	 * exist, all of them come back in random order.
	 */
	private static int[][] findSpawnPoints(int width, int height)
	{
		int[][] points = null;
		Vector freeAreas = new Vector(30);
		int[][] mapColls = new int[mapWidth][mapHeight];
		GameUtil.copy2D(mapColls, layers[2]);
		// collect free areas as consecutive x, y entries, then pick from them at random
		for (int y = 0; y < mapHeight; y++)
			{
				for (int x = 0; x < mapWidth; x++)
					{
						if (mapColls[x][y] == -1
								&& canPlaceAt(mapColls, x, y, width, height))
							{
								freeAreas.addElement(GameUtil.boxInt(x));
								freeAreas.addElement(GameUtil.boxInt(y));
								for (int i = y; i < y+height; i++)
									{
										for (int j = x; j < x+width; j++)
											{
												mapColls[j][i] = 2;
											}
									}
							}
					}
			}
		if (freeAreas.size()/2 >= spawnPoints.length)
			{
				points = new int[spawnPoints.length][2];
				for (int i = 0; i < spawnPoints.length; i++)
					{
						int pickIndex = GameUtil.randomRange(0, freeAreas.size()/2-1);
						points[i][0] = GameUtil.unboxInt((Integer)freeAreas.elementAt(pickIndex << 1));
						points[i][1] = GameUtil.unboxInt((Integer)freeAreas.elementAt((pickIndex << 1)+1));
						// Removing at the same index twice drops the whole pair, because the y
						// value shifts into the x slot. For example, pickIndex 2 removes elements
						// 4 and 5.
						freeAreas.removeElementAt(pickIndex << 1);
						freeAreas.removeElementAt(pickIndex << 1);
					}
			}
		else
			{
				points = new int[freeAreas.size()/2][2];
				for (int i = 0; i < points.length; i++)
					{
						int pickIndex = GameUtil.randomRange(0, freeAreas.size()/2-1);
						points[i][0] = GameUtil.unboxInt((Integer)freeAreas.elementAt(pickIndex << 1));
						points[i][1] = GameUtil.unboxInt((Integer)freeAreas.elementAt((pickIndex << 1)+1));
						freeAreas.removeElementAt(pickIndex << 1);
						freeAreas.removeElementAt(pickIndex << 1);
					}
			}
		return points;
	}
	/**
	 * Rejects a footprint that leaves the map, starts on the top-left tile of any exit or entrance
	 * area, or covers any cell that is not -1.
	 */
	private static boolean canPlaceAt(int[][] cells, int x, int y, int width, int height)
	{
		if (x < 0 || y < 0 || x + width > mapWidth || y + height > mapHeight)
			{
				return false;
			}
		for (int i = 0; i < exitAreas.length; i++)
			{
				if (exitAreas[i][0] == x && exitAreas[i][1] == y)
					{
						return false;
					}
			}
		for (int i = 0; i < entranceAreas.length; i++)
			{
				if (entranceAreas[i][0] == x && entranceAreas[i][1] == y)
					{
						return false;
					}
			}
		for (int i = y; i < y+height; i++)
			{
				for (int j = x; j < x+width; j++)
					{
						if (cells[j][i] != -1) // a free cell not yet claimed by another spawn area
							{
								return false;
							}
					}
			}
		return true;
	}
}
