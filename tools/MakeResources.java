import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files into src/main/resources: flat-colour placeholder art, MIDI files
 * with no notes, and the bundles (.z1) with their tables, scripts, sprites and maps, in the
 * formats the loaders read. Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {
	static final Path OUT = Paths.get("src/main/resources");

	public static void main(String[] args) throws IOException {
		write("sp1.png", png(100, 50, 0xE0A030));
		write("res/rect.png", sheet(16, 16, 4, 1, 0x705020, 0x907040, 0xB09060, 0xD0B080));
		write("res/r4.png", sheet(16, 16, 4, 1, 0xC8A060, 0x8FB8E0, 0xF0E0B0, 0xE07070));
		write("res/mark.png", png(8, 8, 0xFFFF00));
		for (int i = 0; i < 4; i++) {
			write("res/bg" + i + ".mid", midi());
		}
		// Characters share one sprite, 16x24 with the feet at the position; effects are 16x16.
		write("res/man.at", character());
		String[] people = { "hero", "npc1", "npc2", "npc3", "npc4", "mon5", "mon6", "mon7" };
		int[] colours = { 0x2060E0, 0x20A020, 0xE040A0, 0x808080, 0xA020E0, 0x906030, 0xE02020, 0x404040 };
		for (int i = 0; i < people.length; i++) {
			write("res/" + people[i] + ".png", png(16, 24, colours[i]));
		}
		String[] effects = { "hit", "hurt", "die", "bolt", "fire" };
		int[] effectColours = { 0xFFFFFF, 0xFF0000, 0x000000, 0x40FFFF, 0xFF8000 };
		for (int i = 0; i < effects.length; i++) {
			write("res/" + effects[i] + ".png", png(16, 16, effectColours[i]));
			write("res/" + effects[i] + ".at", effect());
		}

		Map<String, byte[]> title = new LinkedHashMap<>();
		int[] menuColours = { 0xF0C000, 0x30C030, 0x3090F0, 0xC060F0, 0xF06030 };
		for (int i = 0; i < 5; i++) {
			title.put("m" + i + ".png", png(96, 24, menuColours[i]));
		}
		title.put("menu.at", titleMenu());
		title.put("back0.png", png(176, 170, 0x90C0F0));
		title.put("back1.png", png(176, 50, 0x408040));
		write("bg_176.z1", bundle(title));

		Map<String, byte[]> basic = new LinkedHashMap<>();
		basic.put("npc.xls", table(new int[] { 1, 1, 1, 1, 1 }, new int[][] {
				{ 0, 1, 4, 14, 6 }, { 1, 0, 2, 20, 6 }, { 2, 0, 2, 20, 6 }, { 3, 0, 2, 20, 6 },
				{ 4, 0, 2, 20, 6 }, { 5, 1, 2, 14, 6 }, { 6, 1, 2, 16, 6 }, { 7, 1, 2, 14, 6 } }, 3,
				"勇士^man^hero^村长^man^npc1^药店老板^man^npc2^铁匠^man^npc3^技能大师^man^npc4"
						+ "^野狼^man^mon5^狼王^man^mon6^山贼^man^mon7"));
		basic.put("arm.xls", table(new int[] { 1, 1, 1, 2, 2, 2, 1, 4, 2, 1 }, new int[][] {
				{ 0, 7, 0, 100, 50, 0, 0, 30, 10, 3 }, { 1, 7, 0, 300, 100, 0, 0, 80, 30, 3 },
				{ 2, 0, 0, 0, 0, 20, 0, 60, 20, 1 }, { 3, 0, 0, 0, 0, 40, 0, 120, 40, 1 },
				{ 4, 1, 0, 0, 0, 30, 0, 100, 30, 1 }, { 5, 2, 0, 0, 0, 50, 0, 150, 50, 1 },
				{ 6, 3, 0, 0, 0, 10, 0, 40, 10, 1 }, { 7, 2, 3, 0, 0, 500, 0, 99999, 100, 1 },
				{ 8, 1, 0, 0, 0, 900, 0, 10, 5, 1 } }, 1,
				"小还丹^大还丹^布帽^铁盔^木剑^布衣^草鞋^金甲^神剑"));
		basic.put("eff.xls", table(new int[] { 1, 1, 1, 1, 1, 4 }, new int[][] {
				{ 0, 0, 1, 10, 0, 0 }, { 1, 0, 1, 10, 0, 0 }, { 2, 0, 1, 10, 0, 0 },
				{ 3, 0, 0, 30, 0, 200 }, { 4, 4, 0, 30, 0, 100 } }, 1, String.join("^", effects)));
		basic.put("miss.xls", table(new int[0], new int[3][0], 1,
				"天下大乱，妖魔横行，少年离开村庄去寻找七星龙渊剑。^村外的野狼伤人，村长请你除掉狼王。^狼王已除，山贼又起。"));
		basic.put("hurt1.png", sheet(8, 10, 10, 1, 0xFFFFFF, 0xFFE0E0));
		basic.put("hurt2.png", sheet(8, 10, 10, 1, 0xFFFF00, 0xFFC000));
		basic.put("shan.png", png(20, 10, 0xC0C0C0));
		basic.put("manTitl.png", png(56, 36, 0x604020));
		basic.put("title.png", sheet(52, 6, 1, 3, 0xE02020, 0x2040E0, 0x20C020));
		basic.put("ini.s", script("ini", "0,m,0", "0,rad,0", "0,temp,0", "0,gift,0"));
		basic.put("main.s", script("main", "1,/1.s,/2.z1"));
		write("Basic.z1", bundle(basic));

		Map<String, byte[]> menu = new LinkedHashMap<>();
		menu.put("r3.png", sheet(26, 13, 5, 1, 0xE0C080, 0xC0E080, 0x80C0E0, 0xE080C0, 0xC080E0));
		menu.put("r31.png", sheet(31, 17, 2, 1, 0xFFD700, 0x806040));
		menu.put("r5.png", sheet(28, 14, 8, 1, 0xE02020, 0x2040E0, 0x20C020, 0xC0A000, 0x804000, 0x008080, 0x800080, 0x808000));
		menu.put("r7.png", sheet(24, 24, 6, 1, 0xA0A0A0, 0xC08040, 0x6080C0, 0x40A040, 0xE06060, 0x60E0E0));
		menu.put("num0.png", sheet(7, 10, 13, 1, 0xFFFFFF, 0xE0E0E0));
		menu.put("choice.png", png(8, 8, 0xFF00FF));
		menu.put("choice.at", cursor());
		write("menu.z1", bundle(menu));

		byte[] tiles = sheet(16, 16, 4, 1, 0x60B040, 0xC0A070, 0x707070, 0x804020);
		Map<String, byte[]> town = new LinkedHashMap<>();
		town.put("tiles.png", tiles);
		town.put("town.map", map(new int[][] { { 12, 5 } }, new String[] { "8.s" },
				new Object[][] { { 5, 3, "1,d" }, { 3, 3, "2,d" }, { 7, 3, "3,d" }, { 5, 7, "4,u" } }));
		town.put("field.map", map(new int[][] { { 1, 5 }, { 3, 8 } }, new String[] { "2.s", "go22.s" },
				new Object[][] { { 9, 8, "5" }, { 12, 10, "5" } }));
		town.put("1.s", script("opening", "8,1,2", "11,/town.map", "12,5,5,d", "6,1",
				"17,七星龙渊剑\n天下大乱，妖魔横行。\n少年踏上了寻剑之路。,false", "6,1", "20,0", "1,/2.s"));
		town.put("2.s", script("town", "8,1,2", "11,/town.map", "12,5,5,d", "6,2"));
		town.put("8.s", script("field", "8,1,2", "11,/field.map", "12,3,5,r", "8,2,3", "7,6,8,5,l", "9,6,11", "6,8"));
		town.put("n_1.s", script("elder", "13,1,欢迎来到村庄！\n村外的野狼越来越多了。", "2,gift=1",
				"10,我已经给过你金币了。", "4", "3", "18,500", "5,gift,1", "10,送你500金币，路上小心。"));
		town.put("n_2.s", script("potions", "14,0"));
		town.put("n_3.s", script("smith", "14,1"));
		town.put("n_4.s", script("master", "14,2"));
		town.put("die_6.s", script("wolf king", "10,狼王被打败了！", "22,0,100"));
		town.put("go22.s", script("to field 2", "1,/22.s,/6.z1"));
		write("2.z1", bundle(town));

		Map<String, byte[]> hills = new LinkedHashMap<>();
		hills.put("tiles.png", tiles);
		hills.put("field2.map", map(new int[][] { { 1, 5 } }, new String[] { "go8.s" },
				new Object[][] { { 15, 15, "7,l" } }));
		hills.put("22.s", script("field 2", "8,1,2", "11,/field2.map", "12,3,5,r", "6,22", "15,10,9,0,4", "16",
				"21,0,3，8，1；6，8，3", "23,1", "6,22"));
		hills.put("go8.s", script("to field", "1,/8.s,/2.z1"));
		write("6.z1", bundle(hills));
	}

	static void write(String name, byte[] bytes) throws IOException {
		Path path = OUT.resolve(name);
		Files.createDirectories(path.getParent());
		Files.write(path, bytes);
	}

	/** One flat colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		return sheet(w, h, 1, 1, rgb);
	}

	/** A grid of cols x rows frames of w x h, row-major, coloured in turn from colours. */
	static byte[] sheet(int w, int h, int cols, int rows, int... colours) throws IOException {
		BufferedImage image = new BufferedImage(w * cols, h * rows, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w * cols; x++) {
			for (int y = 0; y < h * rows; y++) {
				image.setRGB(x, y, colours[(x / w + y / h * cols) % colours.length]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * A format 0 MIDI file whose one track holds only its end, 11520 ticks (a minute at the default
	 * tempo) in, so that a looping player restarts it once a minute rather than continuously.
	 */
	static byte[] midi() {
		return new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
				'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0xDA, 0, (byte) 0xFF, 0x2F, 0 };
	}

	/** Script text: the loader drops the first character and the header line. */
	static byte[] script(String header, String... lines) {
		return ("#" + header + "\r" + String.join("\r", lines) + "\r").getBytes(StandardCharsets.UTF_8);
	}

	/** A table: widths of the columns, the rows, strings per row and the strings joined by '^'. */
	static byte[] table(int[] widths, int[][] rows, int stringsPerRow, String strings) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(widths.length);
		out.writeShort(rows.length);
		for (int width : widths) {
			out.writeByte(width);
		}
		for (int[] row : rows) {
			for (int c = 0; c < widths.length; c++) {
				if (widths[c] == 1) {
					out.writeByte(row[c]);
				} else if (widths[c] == 2) {
					out.writeShort(row[c]);
				} else {
					out.writeInt(row[c]);
				}
			}
		}
		out.writeByte(stringsPerRow);
		out.writeUTF(strings);
		return bytes.toByteArray();
	}

	/** A bundle: the entries' data back to back, then each entry's length and name. */
	static byte[] bundle(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(block);
		int length = 0;
		for (byte[] data : entries.values()) {
			length += data.length;
		}
		out.writeInt(length);
		for (byte[] data : entries.values()) {
			out.write(data);
		}
		out.writeInt(entries.size());
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			out.writeInt(entry.getValue().length);
			out.writeUTF(entry.getKey());
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		new DataOutputStream(file).writeInt(block.size());
		block.writeTo(file);
		return file.toByteArray();
	}

	/**
	 * A sprite. cells: per image its cells {x, y, w, h}. frames: {image, cell, dx, dy, solid}, one
	 * piece each; the body box is the piece, a solid frame's hit box reaches 16 px further round it.
	 * actions: per action its sequences of frame * 100 + hold.
	 */
	static byte[] sprite(int[][][] cells, int[][] frames, int[][][] actions) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(cells.length);
		out.writeByte(actions.length);
		for (int[][] action : actions) {
			out.writeByte(action.length);
			for (int[] sequence : action) {
				out.writeByte(sequence.length);
				for (int value : sequence) {
					out.writeShort(value);
				}
			}
		}
		for (int[][] image : cells) {
			out.writeShort(image.length);
			for (int[] cell : image) {
				out.writeInt(cell[0] + cell[1] * 1000 + cell[2] * 1000000);
				out.writeShort(cell[3]);
			}
		}
		out.writeShort(frames.length);
		for (int[] frame : frames) {
			int[] cell = cells[frame[0]][frame[1]];
			out.writeByte(1);
			out.writeShort(frame[2]);
			out.writeShort(frame[3]);
			out.writeShort(frame[1] * 100 + frame[0] * 10);
			out.writeBoolean(frame[4] == 1);
			if (frame[4] == 1) {
				writeBox(out, frame[2] - 16, frame[3] - 16, cell[2] + 32, cell[3] + 32);
			}
			writeBox(out, frame[2], frame[3], cell[2], cell[3]);
		}
		return bytes.toByteArray();
	}

	static void writeBox(DataOutputStream out, int x, int y, int w, int h) throws IOException {
		out.writeShort(x);
		out.writeShort(y);
		out.writeShort(w);
		out.writeShort(h);
	}

	/** Stand, walk, attack and skill, each facing up, down, left and right; frame 1 hits. */
	static byte[] character() throws IOException {
		int[][] stand = { { 5 }, { 5 }, { 5 }, { 5 } };
		int[][] walk = { { 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 } };
		int[][] attack = { { 2, 102, 2 }, { 2, 102, 2 }, { 2, 102, 2 }, { 2, 102, 2 } };
		int[][] skill = { { 2, 102, 3 }, { 2, 102, 3 }, { 2, 102, 3 }, { 2, 102, 3 } };
		return sprite(new int[][][] { { { 0, 0, 16, 24 } } },
				new int[][] { { 0, 0, -8, -24, 0 }, { 0, 0, -8, -24, 1 } },
				new int[][][] { stand, walk, attack, skill });
	}

	/** One sequence of three steps on a frame that hits. */
	static byte[] effect() throws IOException {
		return sprite(new int[][][] { { { 0, 0, 16, 16 } } }, new int[][] { { 0, 0, -8, -8, 1 } },
				new int[][][] { { { 2, 2, 2 } } });
	}

	/** The title: action 0 the intro, 1 to 5 the entries; each enters (0) then loops (1). */
	static byte[] titleMenu() throws IOException {
		int[][][] cells = new int[5][][];
		for (int i = 0; i < 5; i++) {
			cells[i] = new int[][] { { 0, 0, 96, 24 } };
		}
		cells[0] = new int[][] { { 0, 0, 96, 24 }, { 0, 0, 48, 24 } };
		int[][] frames = new int[6][];
		int[][][] actions = new int[6][][];
		for (int k = 0; k < 6; k++) {
			frames[k] = k < 5 ? new int[] { k, 0, -48, -12, 0 } : new int[] { 0, 1, -24, -12, 0 };
			actions[k] = new int[][] { { k * 100 + 3, k * 100 + 3 }, { k * 100 + 5 } };
		}
		return sprite(cells, frames, actions);
	}

	static byte[] cursor() throws IOException {
		return sprite(new int[][][] { { { 0, 0, 8, 8 } } }, new int[][] { { 0, 0, 0, 0, 0 } },
				new int[][][] { { { 5 } } });
	}

	/**
	 * A 24x24 map on tiles.png: walls round the edge and a block of wall, grass inside, a path on
	 * row 5; doors are named cells {col, row} with their scripts; npcs are {col, row, "id[,dir]"}.
	 * Tiles are stored as index + 1, blocked ones negative.
	 */
	static byte[] map(int[][] doors, String[] scripts, Object[][] npcs) throws IOException {
		int size = 24;
		byte[] tiles = new byte[size * size];
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				boolean wall = row == 0 || col == 0 || row == size - 1 || col == size - 1
						|| (row >= 14 && row <= 16 && col >= 4 && col <= 8);
				tiles[col + row * size] = (byte) (wall ? -3 : row == 5 ? 2 : 1);
			}
		}
		for (int i = 0; i < scripts.length; i++) {
			tiles[doors[i][0] + doors[i][1] * size] = 4;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("tiles");
		out.writeByte(size);
		out.writeByte(size);
		out.writeByte(16);
		out.writeByte(16);
		out.writeByte(1);
		out.write(tiles);
		out.write(new byte[size * size]);
		out.writeByte(scripts.length);
		for (int i = 0; i < scripts.length; i++) {
			out.writeShort(doors[i][0] + doors[i][1] * size);
			out.writeUTF(scripts[i]);
		}
		out.writeByte(npcs.length);
		for (Object[] npc : npcs) {
			out.writeByte((Integer) npc[1]);
			out.writeByte((Integer) npc[0]);
			out.writeUTF((String) npc[2]);
		}
		return bytes.toByteArray();
	}
}
