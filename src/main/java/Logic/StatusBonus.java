/*
 * Holds one item template's level, bonuses, amount, prices and stack cap, all read in the
 * constructor from the owning EquipMenu's templates table, and builds its description text from
 * them.
 */
package Logic;

final class StatusBonus {

	/**
	 * Each field comes from row id of menu.templates by column number; amount is column 5, price
	 * column 7, sellPrice column 8.
	 */
	public StatusBonus(EquipMenu equipMenu ,int id) {
		this.menu = equipMenu;
		this.id = id;
		
		type = equipMenu.templates.getByte(id, 1);
		level = equipMenu.templates.getByte(id, 2);
		bloodBonus = equipMenu.templates.getShort(id, 3);
		magicBonus = equipMenu.templates.getShort(id, 4);
		amount = equipMenu.templates.getShort(id, 5);
		price = equipMenu.templates.getInt(id, 7);
		sellPrice = equipMenu.templates.getShort(id, 8);
		stackCap = equipMenu.templates.getByte(id, 9);
	}

	public final String getDescription() {
		String text;
		text = new StringBuffer("需要等级: ").append(level).append("^").toString();
		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
				// Types 0–3 add the stat name from menu.statNames and the amount; type 7 adds each
				// positive blood or magic bonus; any other type gives only the level line.
				text = new StringBuffer(String.valueOf(text)).append(menu.statNames[type]).append(": ").append(amount).toString();
				break;

			case 7:
				short bonus;
				if ((bonus = bloodBonus) > 0) {
					text = new StringBuffer(String.valueOf(text)).append("加血").append(": ").append(bonus).append('^').toString();
				}
				if ((bonus = magicBonus) > 0) {
					text = new StringBuffer(String.valueOf(text)).append("加法").append(": ").append(bonus).append('^').toString();
				}
				break;
		}

		return text;
	}

	public int id;
	public byte type;
	public byte level;
	public short bloodBonus;
	public short magicBonus;
	public short amount;
	public int price;
	public int sellPrice;
	public byte stackCap;
	private final EquipMenu menu;
}
