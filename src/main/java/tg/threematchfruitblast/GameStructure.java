/*
 * Sizes the board cells: the side margins grow in steps of 2.5% of the width until DEPTH+1 cells
 * plus padding, below a top at 30% of the height, fit within 95% of the height.
 */
package tg.threematchfruitblast;

public class GameStructure {

	protected static final int DEPTH = 9, NO_OF_OBJECT = 6;
	protected float width = GameCanvas.width, height = GameCanvas.height,
			xStart = width * 0.025f, yStart = height * 0.30f,
			side= (width - (xStart * 2)) / DEPTH;

	public GameStructure() {
		for (int i = 1; height * 0.95f < yStart + (side * (DEPTH + 1))
				+ (side * 0.3f); i++) {
			xStart = i * (width * 0.025f);
			side= (width - (xStart * 2)) / DEPTH;
		}
	}
}
