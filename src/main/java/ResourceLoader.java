/*
 * Reads the game's text and binary resources into shared static state. readTokens splits a text
 * file into a flat list of tokens, and each loader walks that list looking for keywords whose
 * values follow them. The constructor reads /script/index.txt for map and unit names before
 * Bootstrap.init runs. enterMap later resets per-map state in MapScreen, ScriptRunner, GameMap and
 * the units, then reads the map's grid, image and scene script. Sprites from addSprite go into
 * spriteList as sprite and name pairs.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class ResourceLoader implements Layout{
	public static Actor[] units;
	/**
	 * Holds pairs: a map name followed by its image key, so a name's image key sits at the next
	 * index.
	 */
	static Vector mapNames = new Vector(30);
	static Vector unitNames = new Vector(60);
	public static Vector chapters = new Vector(50);
	static Vector skills = new Vector(50);
	static Vector items = new Vector(100);
	static Vector sounds = new Vector();
	/**
	 * Index into mapNames of the next map's name, or -1 when no switch is pending.
	 */
	static int nextMapIndex = -1;
	static Vector spriteList = new Vector(20);
	static Vector sceneAnimations = new Vector();
	static Vector dialogSequences = new Vector();
	public ResourceLoader()
	{
		loadIndex();
		Bootstrap.init();
	}
	/**
	 * Each "map" token is followed by a name and an image key, and each "unit" token by a unit
	 * name. units gets one Actor per unit token.
	 */
	public final void loadIndex()
	{
		mapNames.removeAllElements();
		unitNames.removeAllElements();
		ScriptRunner.animationCache.removeAllElements();
		int unitCount = 0;
		String[] indexTokens = readTokens("/script/index.txt");
		for (int i = 0; i < indexTokens.length; i++)
			{
				if (indexTokens[i].equals("map"))
					{
						mapNames.addElement(indexTokens[i+1]);
						mapNames.addElement(indexTokens[i+2]);
					}
				if (indexTokens[i].equals("unit"))
					{
						++unitCount;
						unitNames.addElement(indexTokens[i+1]);
					}
			}
		// visitCounts gets one slot per mapNames entry, which is two slots per map.
		GameMap.visitCounts = new int[mapNames.size()];
		units = new Actor[unitCount];
		for (int i = 0; i < unitNames.size(); i++)
			{
				if (unitNames.elementAt(i) == null)
					{
						continue;
					}
				units[(i)] = new Actor();
			}
	}
	/**
	 * Reads the /devices table, turning line breaks into spaces and semicolons into commas, and
	 * splits it on commas; text after the last comma is dropped. The token equal to deviceModel
	 * must be followed by seven integers, stored as the up, down, left, right, fire, left soft and
	 * right soft key codes. Any read or parse error is swallowed, and keys not yet assigned keep
	 * their old values.
	 */
	public final void loadDevices(String deviceModel)
	{
		int tokenCount = 0;
		String[] tokens = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try
			{
				InputStream input = getClass().getResourceAsStream("/devices");
				int k;
				while ((k = input.read()) != -1)
					{
						stream.write(k);
					}
				byte[] data = stream.toByteArray();
				stream.reset();
				for (int i = 0; i < data.length; i++)
					{
						if (data[i] == '\r' || data[i] == '\n')
							{
								data[i] = ' ';
							}
						if (data[i] == ';')
							{
								data[i] = ',';
							}
						if (data[i] == ',')
							{
								++tokenCount;
							}
					}
				tokens = new String[tokenCount];
				tokenCount = 0;
				for (int i = 0; i < data.length; i++)
					{
						if (data[i] == ',')
							{
								String token = new String(stream.toByteArray(), "UTF-8");
								token = token.trim();
								tokens[tokenCount++] = token;
								stream.reset();
								continue;
							}
						stream.write(data[i]);
					}
				for (int i = 0; i < tokens.length; i++)
					{
						if (tokens[i].equals(deviceModel))
							{
								InputState.upKey = Integer.parseInt(tokens[i+1]);
								InputState.downKey = Integer.parseInt(tokens[i+2]);
								InputState.leftKey = Integer.parseInt(tokens[i+3]);
								InputState.rightKey = Integer.parseInt(tokens[i+4]);
								InputState.fireKey = Integer.parseInt(tokens[i+5]);
								InputState.leftSoftKey = Integer.parseInt(tokens[i+6]);
								InputState.rightSoftKey = Integer.parseInt(tokens[i+7]);
							}
					}
				input.close();
				stream.close();
			}
		catch (Exception e)
			{
				
			}
	}
	/**
	 * Resets all per-map state before loading: offsets, timers, wipe, script state, enemy data,
	 * sprites, and every unit's position and flags. When fromSave is true, the visit is not
	 * counted.
	 */
	public final void enterMap(String name, boolean fromSave)
	{
		MapScreen.offsetX = 0;
		MapScreen.offsetY = 0;
		MapScreen.frameCount = 0;
		MapScreen.lastFrame = 0;
		MapScreen.noticeTimer = 0;
		MapScreen.wipeProgress = 0;
		MapScreen.wipeLimit = 0;
		MapScreen.speakerIndex = -1;
		MapScreen.mapHidden = false;
		ScriptRunner.lastTalkIndex = -1;
		ScriptRunner.lastTalkLength = -1;
		ScriptRunner.activeSequence = null;
		ScriptRunner.actionTable = null;
		ScriptRunner.currentEntry = null;
		ScriptRunner.actions.removeAllElements();
		ScriptRunner.infoMessages.removeAllElements();
		ScriptRunner.mapUnitIndices.removeAllElements();
		GameMap.spawnPoints = null;
		GameMap.cameraEnabled = true;
		GameMap.enemyNames.removeAllElements();
		dialogSequences.removeAllElements();
		spriteList.removeAllElements();
		sceneAnimations.removeAllElements();
		InputState.reset();
		String mapDataName = null;
		String mapImagePath = null;
		String scriptName = null;
		// Units are cleared here, before the scene script for the new map is loaded.
		for (int i = 0; i < units.length; i++)
			{
				units[i].tileX = -1;
				units[i].tileY = -1;
				units[i].active = false;
				units[i].inFight = false;
			}
		int index = GameMap.indexOfMap(name);
		if (!fromSave)
			{
				GameMap.visitCounts[index]++;
			}
		// The paths are built only when the found entry equals name. They then drive the grid
		// data, the image and the scene script, in that order.
		if (mapNames.elementAt(index).equals(name))
			{
				GameMap.mapImageName = (String)mapNames.elementAt(index+1);
				mapDataName = "/mapData/" + name;
				mapImagePath = "/map/" + GameMap.mapImageName + ".png";
				scriptName = "/script/scene/" + name;
			}
		if (mapDataName != null)
			{
				readMapData(mapDataName);
			}
		if (mapImagePath != null)
			{
				try
					{
						GameMap.mapImage = Image.createImage(mapImagePath);
					}
				catch (Exception e)
					{
						
					}
			}
		if (scriptName != null)
			{
				loadUnits(scriptName);
			}
		GameMap.mapName = name;
	}
	public final void enterNextMap()
	{
		if (nextMapIndex == -1)
			{
				return;
			}
		enterMap((String)mapNames.elementAt(nextMapIndex), false);
	}
	/**
	 * Reads up to 30 numbered files from base and ignores count. Each Actor2 is added before its
	 * file is read, so when file i is missing the list gains an entry with only its index set, and
	 * loading stops.
	 */
	public final void loadSkills(String base, int count)
	{
		Actor2 skill;
		String[] tokens;
		for (int i = 0; i < 30; i++)
			{
				skill = new Actor2();
				skill.index = i;
				skills.addElement(skill);
				if ((tokens = readTokens(base + i + ".txt")) == null)
					{
						return;
					}
				ScriptRunner.loadSkill(tokens, i);
			}
	}
	/**
	 * Follows the same pattern as loadSkills, with a fixed limit of 58.
	 */
	public final void loadChapters(String base, int count)
	{
		Chapter chapter;
		String[] tokens;
		for (int i = 0; i < 58; i++)
			{
				chapter = new Chapter();
				chapters.addElement(chapter);
				if  ((tokens = readTokens(base + i + ".txt")) == null)
					{
						return;
					}
				ScriptRunner.loadChapter(tokens, i);
			}
	}
	/**
	 * Uses count as the limit, and passes each item's position in the list to
	 * ScriptRunner.loadItem.
	 */
	public final void loadItems(String base, int count)
	{
		Effect item;
		String[] tokens;
		for (int i = 0; i < count; i++)
			{
				item = new Effect();
				item.index = i;
				items.addElement(item);
				if ((tokens = readTokens(base + i + ".txt")) == null)
					{
						return;
					}
				ScriptRunner.loadItem(tokens, items.size()-1);
			}
	}
	/**
	 * The first pass takes each header value from the token after its key and counts the
	 * mapAnimation entries. Row tokens are named rowPrefix_layer and are followed by mapWidth tile
	 * values, each stored minus 1. Rows fill y = 0, 1, and so on in file order until mapHeight
	 * rows are read.
	 */
	private void readMapData(String fileName)
	{
		String[] mapData = null;
		String rowPrefix = null;
		int row = 0;
		int animationCount = 0;
		int j;
		mapData = readTokens(fileName+".sup");
		for (int i = 0; i < mapData.length; i++)
			{
				if (mapData[i].equals("layerNum"))
					{
						GameMap.layerCount = Integer.parseInt(mapData[i+1]);
					}
				if (mapData[i].equals("mapWidth"))
					{
						GameMap.mapWidth = Integer.parseInt(mapData[i+1]);
					}
				if (mapData[i].equals("mapHeight"))
					{
						GameMap.mapHeight = Integer.parseInt(mapData[i+1]);
					}
				if (mapData[i].equals("tileWidth"))
					{
						GameMap.tileWidth = Integer.parseInt(mapData[i+1]);
					}
				if (mapData[i].equals("tileHeight"))
					{
						GameMap.tileHeight = Integer.parseInt(mapData[i+1]);
					}
				if (mapData[i].equals("mapAnimation"))
					{
						animationCount += 1;
					}
			}
		GameMap.layers = new int[GameMap.layerCount][GameMap.mapWidth][GameMap.mapHeight];
		GameMap.tileFlags = new int[GameMap.mapWidth][GameMap.mapHeight];
		GameMap.mapAnimations = new int[animationCount][4];
		// rowPrefix is the part of fileName after the '/' position that GameUtil.indexOfChar
		// returns.
		j = GameUtil.indexOfChar(fileName, '/', false)+1;
		rowPrefix = fileName.substring(j, fileName.length());
		int k = -1;
		int lastIndex = 0;
		for (int layer = 0; layer < GameMap.layerCount; layer++)
			{
				row = 0;
				for (int i = 0; i < mapData.length; i++)
					{
						if (row == GameMap.mapHeight)
							{
								break;
							}
						if (mapData[i].equals(rowPrefix+"_"+layer))
							{
								for (j = i; j < GameMap.mapWidth+i; j++)
									{
										GameMap.layers[layer][j-i][row] = Integer.parseInt(mapData[j+1])-1;
									}
								++row;
								lastIndex = i;
							}
					}
			}
		// Animation entries are searched from the last row label onward. Each entry takes three
		// values and gets a new id, counting up from 1001.
		k = -1;
		int animatedTileId = 1000;
		for (int i = lastIndex; i < mapData.length; i++)
			{
				if (mapData[i].equals("mapAnimation"))
					{
						k++;
						animatedTileId++;
						GameMap.mapAnimations[k][0] = Integer.parseInt(mapData[i+1]);
						GameMap.mapAnimations[k][1] = Integer.parseInt(mapData[i+2]);
						GameMap.mapAnimations[k][2] = Integer.parseInt(mapData[i+3]);
						GameMap.mapAnimations[k][3] = animatedTileId;
					}
			}
		// Any tile whose value matches an animation's second value is replaced by that animation's
		// id. For example, with one animation whose second value is 5, every 5 in any layer
		// becomes 1001.
		for (int i = 0; i < GameMap.layerCount; i++)
			{
				for (int x = 0; x < GameMap.mapWidth; x++)
					{
						for (int y = 0; y < GameMap.mapHeight; y++)
							{
								for (int a = 0; a < GameMap.mapAnimations.length; a++)
									{
										if (GameMap.mapAnimations[a][1] == GameMap.layers[i][x][y])
											{
												GameMap.layers[i][x][y] = GameMap.mapAnimations[a][3];
											}
									}
							}
					}
			}
		GameUtil.copy2D(GameMap.tileFlags, GameMap.layers[2]);
	}
	private void loadUnits(String scriptPath)
	{
		String[] tokens = null;
		tokens = readTokens(scriptPath+".txt");
		for (int i = 0; i < units.length; i++)
			{
				units[i].active = false;
			}
		int k = GameUtil.indexOfChar(scriptPath, '/', false)+1;
		String sceneTag = scriptPath.substring(k, scriptPath.length());
		for (int i = 0; i < tokens.length; i++)
			{
				if (tokens[i].equals("unit"))
					{
						String unitScriptPath = "/script/unit/" + tokens[i+1];
						ScriptRunner.loadCharacter(
								readTokens(unitScriptPath + ".txt"),
									tokens[i+1]);
					}
			}
		ScriptRunner.loadScript(tokens, sceneTag);
	}
	/**
	 * Splits a resource into trimmed tokens. A comma ends a token, a semicolon ends one and adds a
	 * ";" token, and line breaks become spaces. The first pass counts separators, two per
	 * semicolon, so the array is exactly filled; text after the last separator is dropped.
	 * Example: "a, b;c," gives a, b, ;, c. Returns null if the resource cannot be opened or read.
	 */
	private String[] readTokens(String resourceName)
	{
		int tokenCount = 0;
		String[] tokens = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try
			{
				InputStream input = getClass().getResourceAsStream(resourceName);
				int k;
				while ((k = input.read()) != -1)
					{
						stream.write(k);
					}
				byte[] data = stream.toByteArray();
				stream.reset();
				// A file shorter than three bytes fails this index access, which makes the method
				// return null.
				if ((data[0] == -17 && data[1] == -69 && data[2] == -65)) // blank out a UTF-8 byte order mark
					{
						data[0] = ' ';
						data[1] = ' ';
						data[2] = ' ';
					}
				for (int i = 0; i < data.length; i++)
					{
						if (data[i] == '\r' || data[i] == '\n')
							{
								data[i] = ' ';
							}
						if (data[i] == ',')
							{
								++tokenCount;
							}
						if (data[i] == ';')
							{
								tokenCount+=2;
							}
					}
				tokens = new String[tokenCount];
				tokenCount = 0;
				for (int i = 0; i < data.length; i++)
					{
						if (data[i] == ',')
							{
								String token = new String(stream.toByteArray(), "UTF-8");
								token = token.trim();
								tokens[tokenCount++] = token;
								stream.reset();
								continue;
							}
						if (data[i] == ';')
							{
								String token = new String(stream.toByteArray(), "UTF-8");
								token = token.trim();
								tokens[tokenCount++] = token;
								tokens[tokenCount++] = ";";
								stream.reset();
								continue;
							}
						stream.write(data[i]);
					}
				input.close();
				stream.close();
			}
		catch (Exception e)
			{
				
			}
		return tokens;
	}
	/**
	 * Loads base0.png, base1.png and so on into img in order. The first failure stops loading and
	 * leaves the remaining slots unchanged.
	 */
	public static void loadImages(String base, Image[] img)
	{
		int i;
		try
			{
				for (i = 0; i < img.length; i++)
					{
						img[i] = Image.createImage(base + i + ".png");
					}
			}
		catch (Exception e)
			{
				
			}
	}
	/**
	 * Returns null if the image cannot be created.
	 */
	public static Image loadImage(String base)
	{
		Image image = null;
		try
			{
				image = Image.createImage(base + ".png");
			}
		catch (Exception e)
			{
				
			}
		return image;
	}
	/**
	 * For type "midi", creates and realizes a Player for each of base0.mid to base7.mid and
	 * appends it to sounds. An exception stops loading the rest.
	 */
	public final void loadMusic(String base, String type)
	{
		Player player;
		InputStream is = null;
		try
			{
				for (int i = 0; i < 8; i++)
					{
						if (type.equals("midi"))
							{
								is = getClass().getResourceAsStream(base + i + ".mid");
								player = Manager.createPlayer(is, "audio/midi");
								player.realize();
								sounds.addElement(player);
							}
					}
				is.close();
			}
		catch (Exception e) { }
	}
	public static Sprite createSprite(String base)
	{
		Sprite s = new Sprite("/animation/" + base + ".sprite", "/animation/" + base + ".png");
		return s;
	}
	public static Sprite createSpriteWithImage(String base, Image image)
	{
		Sprite s = new Sprite("/animation/" + base + ".sprite", image);
		return s;
	}
	public static void clearImages(Image[] images)
	{
		for (int j = 0; j < images.length; j++)
			{
				images[j] = null;
			}
	}
	/**
	 * Appends the sprite and then its name, which keeps spriteList in sprite, name pairs.
	 */
	public static void addSprite(String name, Image image, int x, int y)
	{
		Sprite s = new Sprite("/animation/" + name + ".sprite", image);
		s.setX(x);
		s.setY(y);
		spriteList.addElement(s);
		spriteList.addElement(name);
	}
}
