/**
 * The 18 item slots of the HUD that MapCharacter.paint draws when GameScreen.showSlots is on:
 * whether each slot is used or selected, and its five values (column 0 the item, -1 when empty;
 * column 4 the item's frame).
 */
public class MenuItems {
	public static boolean[] slotUsed = new boolean[18];
	public static boolean[] slotSelected = new boolean[18];
	public static int[][] slotContents = new int[18][5];
}
