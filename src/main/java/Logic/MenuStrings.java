package Logic;

import javax.microedition.lcdui.Font;

/**
 * Menu labels, configuration data, and font definitions.
 */
public interface MenuStrings {

	/** Actions available for an item (use/discard) */
	String[] itemActions = Init.initItemActions();

	/** Item discard options */
	String[] discardConfirm = { "丢弃", "取消" };

	/** Shop action menu */
	String[] shopOptions = { "购买商品", "卖出商品", "取消操作" };

	/** Bonus menu labels at DrawUtil.modeFlags 24, indexed by screen.cursorIndex */
	String[] bonusChoices = { "连发5级", "攻击增加", "防御增加", "金钱翻倍", "音乐开关", "保存进度", "回主菜单" };

	/** Pause menu labels, indexed by screen.menuCursor */
	String[] pauseMenu = { "继续游戏", "音乐开关", "保存进度", "回主菜单" };

	/** Stat bonus choices */
	String[] statChoices = { "生命上限", "多倍经验", "购买金钱", "增加暴击" };

	/** Revive choices, indexed by DrawUtil.selectedIndex at DrawUtil.modeFlags 26 */
	String[] reviveOptions = { "原地复活", "回城复活" };

	/**
	 * Interface fields are implicitly public static final, so the array reference is fixed, but
	 * its elements can still be changed.
	 */
	byte[] levelLimits = { 30, 50 };

	/** Font set at the start of GameCanvas.paint */
	Font menuFont = Font.getFont(0, 0, 8);

	/** Initializes the item action menu entries */
	class Init {
		static String[] initItemActions() {
			// This array becomes itemActions, with use first and discard second.
			return new String[]{"使用", "丢弃"};
		}
	}
}
