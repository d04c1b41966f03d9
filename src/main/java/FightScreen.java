/*
 * Runs one boxing bout: it loads both fighters' animation data and images, advances the fight on
 * each onCallback tick and draws the arena, the fighters and the HUD in paint. The constructor
 * picks the mode and the opponent, and then startRound, reset and activation must follow, so that
 * onCallback steps Rocky.loadStep through loadPendingImages one group per tick before any fighting
 * runs. Each fighter's state is a move number whose timer comes from the timing tables, and both
 * fighters share balance, the two meters and animAccum. Each tick updates the animations, the move
 * timers, the opponent's reaction and both hit checks, and the drawn flag allows only one tick
 * between paints. When the bout ends, onFightFinished saves progress and hands control to another
 * screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The opponent is drawn on the left around x 52, and the player is drawn mirrored on the right
 * around x 124. Every draw first clips to the 176 by 208 screen, then to the piece being drawn.
 */
public final class FightScreen extends Widget
{

	/**
	 * Palette files for the ring background. Career bouts index this by worldIndex / 2, and versus
	 * bouts always use entry 0 (load step 10).
	 */
	private static final String[] actFileNames;
	static {
		actFileNames = (new String[] {
			"fight_1.act", "fight_2.act", "fight_ex.act", "fight_34.act", "fight_5.act", "fight_5.act"
	 	});
	}

	/**
	 * Image and palette file pairs for each opponentType. Columns 0/1 fill part slot 0, 2/3 fill
	 * slot 3, 4/5 fill slot 1, 6/7 fill slot 2 and 8/9 fill slot 4. An empty palette name loads
	 * the image unpaletted, and an empty image name in column 8 leaves slot 4 null, so that part
	 * is skipped when drawing. drawEffects treats slot 2 as the head.
	 */
	private static final String[][] partFilesByStyle = {
		{
			"R_BODY.png", "a_body.act", 
			"R_ARM.png", "a_arm.act",
			"R_LEG.png", "usa_leg.act",
			"A_HEAD.png", "", "", ""
		}, { 
			"C_BODY.png", "c_bbody.act",
			"C_ARM.png", "c_barm.act",
			"C_LEG.png", "c_bleg.act",
			"C_HEAD.png", "", "", ""
		}, {
			"C_BODY.png", "i_bbody.act",
			"C_ARM.png", "i_barm.act",
			"C_LEG.png", "i_bleg.act",
			"I_HEAD.png", "", "", ""
		}, {
			"R_BODY.png", "t_cbody.act",
			"R_COAT.png", "t_coat.act",
			"R_LEG.png", "t_cleg.act",
			"T_HEAD.png", "", "", ""
		}, { 
			"R_BODY.png", "r_body.act",
			"R_ARM.png", "t_arm.act",
			"R_LEG.png", "t_tleg.act",
			"R_HEAD.png", "t_head.act",
			"r_gear.png", "t_gear.act"
		}, { 
			"R_BODY.png", "a_body.act",
			"R_ARM.png", "a_tarm.act",
			"R_LEG.png", "a_tleg.act",
			"A_HEAD.png", "",
			"r_gear.png", "a_gear.act"
		}, { 
			"R_BODY.png", "r_body.act",
			"R_ARM.png", "r_arm.act",
			"R_LEG.png", "r_leg.act",
			"R_HEAD.png", "", "", ""
		}
	};
	 
	/**
	 * Uses the same ten-column layout as partFilesByStyle, but is indexed by playerType, with
	 * twelve rows for types 0 to 11. loadPendingImages swaps some palettes here for career worlds
	 * 1 and 5.
	 */
	private static final String[][] partFilesByFighter = {
		{
			"R_BODY.png",	"r_body.act", "R_ARM.png",	"r_arm.act", "R_LEG.png", "r_leg.act", "R_HEAD.png", "", "", ""
		},{
			"R_BODY.png",	"r_body.act", "R_ARM.png",	"r_arm.act", "R_LEG.png", "usa_leg.act", "R_HEAD.png", "", "", ""
		},{
			"R_BODY.png",	"r_body.act", "R_ARM.png",	"r_arm.act", "R_LEG.png", "usa_leg.act", "R_HEAD.png", "", "", ""
		},{
			"R_BODY.png",	"r_cbody.act", "R_COAT.png","r_coat.act", "R_LEG.png", "r_cleg.act", "R_HEAD.png", "", "r_hat.png", ""
		},{
			"R_BODY.png",	"r_body.act", "R_ARM.png",	"r_arm.act", "R_LEG.png", "r_tleg.act", "R_HEAD.png", "", "r_gear.png", "r_gear.act"
		},{
			"R_BODY.png",	"r_body.act", "R_ARM.png",	"r_arm.act", "R_LEG.png", "r_tleg.act", "R_HEAD.png", "", "r_gear.png", "r_gear.act"
		},{
			"R_BODY.png",	"r_body.act", "R_ARM.png",	"r_arm.act", "R_LEG.png", "r_leg.act", "R_HEAD.png", "", "", ""
		},{
			"R_BODY.png",	"a_body.act", "R_ARM.png",	"a_arm.act", "R_LEG.png", "usa_leg.act", "A_HEAD.png", "", "", ""
		},{
			"C_BODY.png",	"c_bbody.act", "C_ARM.png",	"c_barm.act", "C_LEG.png", "c_bleg.act", "C_HEAD.png", "", "", ""
		},{
			"C_BODY.png", 	"i_bbody.act", "C_ARM.png",	"i_barm.act", "C_LEG.png", "i_bleg.act", "I_HEAD.png",	"", "", ""
		},{
			"R_BODY.png", 	"r_body.act", "R_ARM.png",	"r_arm.act", "R_LEG.png", "usa_leg.act", "T_HEAD.png", "", "", ""
		},{
			"R_BODY.png", 	"r_cbody.act", "R_COAT.png",	"r_coat.act", "R_LEG.png", "r_cleg.act", "R_HEAD.png", "", "r_hat.png", ""
		}
	};

	/**
	 * Amount subtracted from 124 to give the player's base x in drawPlayer, per playerType. Type 8
	 * gives 124 - (-2) = 126, and most types give 122.
	 */
	private static final int[] legOffsetY = { 
		2, 2, 2, 2, 2, 2, 2, 2, -2, -2, 2, 2 };

	/**
	 * Amount added to 52 to give the opponent's base x in drawOpponent, per opponentType. Type 1
	 * gives 50.
	 */
	private static final int[] bodyOffsetX = {
		2, -2, -2, 2, 2, 2, 2
	};
	 
	/**
	 * Ring tile map: 8 rows of 27 tiles of 16 px, drawn from y 40 and scrolled by balance. Each
	 * value is a tile number in a sheet read 16 tiles per row, so tile 47 comes from x 240, y 32.
	 */
	private static final byte[][] spriteIdsNormal =
	{
		{ 0, 0, 1, 2, 3, 4, 0, 0, 0, 0, 5, 6, 7, 8, 9, 10, 11, 0, 0, 0, 0, 12, 13, 14, 15, 0, 0 },
		{ 0, 0, 16, 17, 18, 19, 0, 0, 0, 0, 20, 21, 22, 23, 24, 25, 26, 0, 0, 0, 0, 27, 28, 29, 30, 0, 0 },
		{ 0, 0, 31, 32, 33, 34, 0, 0, 0, 0, 35, 36, 37, 38, 39, 40, 41, 0, 0, 0, 0, 42, 43, 44, 45, 0, 0 },
		{ 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46, 47, 46 },
		{ 48, 49, 48, 49, 50, 49, 48, 49, 48, 49, 48, 49, 48, 49, 48, 49, 48, 49, 48, 49, 48, 49, 51, 49, 48, 49, 48 },
		{ 52, 53, 54, 55, 56, 57, 58, 59, 60, 57, 58, 59, 60, 57, 58, 59, 60, 57, 58, 59, 60, 57, 61, 62, 63, 64, 65 },
		{ 66, 67, 68, 69, 70, 71, 72, 73, 74, 71, 72, 73, 74, 71, 72, 73, 74, 71, 72, 73, 74, 71, 75, 76, 77, 78, 79 },
		{ 80, 81, 82, 83, 84, 85, 86, 87, 88, 85, 86, 87, 88, 85, 86, 87, 88, 85, 86, 87, 88, 85, 89, 90, 91, 92, 93 }
	};

	/**
	 * Gym tile map with the same 8 by 27 shape. Its sheet is read 15 tiles per row, so tile 47
	 * comes from x 32, y 48.
	 */
	private static final byte spriteIdsGym[][] = {
		{ 0, 1, 2, 3, 4, 5, 6, 5, 5, 7, 8, 0, 0, 0, 0, 0, 9, 10, 0, 0, 6, 0, 11, 12, 13, 14, 0 },
		{ 15, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 15, 15, 15, 15, 15, 25, 26, 22, 27, 20, 28, 29, 30, 15, 15, 15 },
		{ 31, 32, 33, 32, 34, 35, 36, 37, 38, 31, 32, 32, 32, 32, 31, 32, 32, 32, 34, 35, 36, 37, 38, 31, 32, 32, 32 },
		{ 101, 39, 40, 102, 41, 42, 43, 44, 45, 39, 39, 101, 39, 52, 39, 39, 39, 39, 41, 42, 43, 44, 45, 39, 39, 101, 39 },
		{ 46, 39, 47, 39, 48, 49, 50, 51, 101, 39, 39, 39, 39, 102, 39, 39, 39, 101, 53, 49, 50, 51, 54, 55, 56, 57, 58 },
		{ 59, 60, 61, 62, 63, 66, 66, 66, 66, 64, 65, 66, 66, 66, 66, 66, 66, 66, 66, 66, 66, 66, 67, 68, 69, 70, 71 },
		{ 72, 73, 74, 75, 76, 79, 79, 79, 79, 77, 78, 79, 79, 79, 79, 80, 81, 79, 79, 79, 79, 79, 82, 83, 84, 85, 86 },
		{ 87, 88, 89, 90, 91, 92, 92, 92, 92, 92, 92, 92, 92, 92, 93, 94, 95, 92, 92, 92, 92, 92, 96, 97, 98, 99, 100 }
	};

	/**
	 * Street tile map, used when opponentType is 3 outside training. It is also read 15 tiles per
	 * row.
	 */
	private static final byte[][] spriteIdsStreet =
	{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 0, 0, 0, 0, 0 },
		{ 4, 4, 4, 4, 4, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 7, 8, 9, 10, 0, 0, 0, 0 },
		{ 11, 11, 11, 11, 11, 11, 5, 12, 13, 0, 14, 15, 0, 0, 16, 0, 0, 17, 18, 19, 20, 21, 22, 23, 14, 15, 0 },
		{ 24, 25, 26, 11, 11, 11, 5, 27, 28, 0, 29, 30, 0, 0, 31, 0, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42 },
		{ 43, 44, 45, 46, 11, 11, 47, 48, 49, 0, 0, 0, 0, 0, 50, 0, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61 },
		{ 62, 63, 64, 65, 66, 11, 67, 68, 69, 0, 0, 0, 0, 0, 70, 0, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81 },
		{ 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 92, 92, 92, 93, 92, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104 }
	};

	/**
	 * Player move durations in 125 ms units, at row move / 3 and column move % 3, so each attack
	 * row holds the three phases of one move. Move 6 lasts 4 × 125 = 500 ms, move 7 lasts 125 ms
	 * and move 8 lasts 250 ms. Row 7 serves moves 21 to 23, and setMove gives 22 and 23 its middle
	 * value, 3 × 125 = 375 ms. updatePlayerAnim divides the same duration by the animation's frame
	 * count to pace the frames.
	 */
	private static final byte moveTimings[][] =
	{
		{ 1, 1, 2 },
		{ 3, 1, 2 },
		{ 4, 1, 2 },
		{ 2, 1, 2 },
		{ 1, 1, 2 },
		{ 2, 1, 2 },
		{ 1, 4, 1 },
		{ 1, 3, 1 }
	};

	/**
	 * Player durations in 125 ms units for moves 24 and up, indexed by move - 24. Move 26 lasts 4
	 * × 125 = 500 ms and move 32 lasts 8 × 125 = 1000 ms. Move 35 sets its own timer in setMove
	 * instead.
	 */
	private static final byte blockTimings[] =
	{
		5, 4, 4, 4, 4, 6, 6, 6, 8, 3, 3, 1, 5, 2, 2, 2
	};

	/**
	 * Opponent counterpart of moveTimings, with one 8 by 3 block per opponentLevel from 0 to 6.
	 */
	private static final byte moveTimingsByFighter[][][] =
	{
		{ { 1, 1, 2 }, { 2, 1, 2 }, { 4, 1, 2 }, { 2, 1, 2 }, { 1, 1, 2 }, { 2, 1, 2 }, { 1, 5, 1 }, { 1, 2, 1 } },
		{ { 1, 1, 2 }, { 2, 1, 2 }, { 4, 1, 2 }, { 2, 1, 2 }, { 1, 1, 2 }, { 2, 1, 2 }, { 1, 5, 1 }, { 1, 2, 1 } },
		{ { 1, 1, 2 }, { 2, 1, 2 }, { 4, 1, 2 }, { 2, 1, 2 }, { 1, 1, 2 }, { 2, 1, 2 }, { 1, 5, 1 }, { 1, 2, 1 } },
		{ { 1, 1, 2 }, { 2, 1, 2 }, { 4, 1, 2 }, { 2, 1, 2 }, { 1, 1, 2 }, { 2, 1, 2 }, { 1, 5, 1 }, { 1, 2, 1 } },
		{ { 1, 1, 2 }, { 2, 1, 2 }, { 4, 1, 2 }, { 2, 1, 2 }, { 1, 1, 2 }, { 2, 1, 2 }, { 1, 5, 1 }, { 1, 2, 1 } },
		{ { 1, 1, 2 }, { 2, 1, 2 }, { 4, 1, 2 }, { 2, 1, 2 }, { 1, 1, 2 }, { 2, 1, 2 }, { 1, 5, 1 }, { 1, 2, 1 } },
		{ { 1, 1, 2 }, { 2, 1, 2 }, { 4, 1, 2 }, { 2, 1, 2 }, { 1, 1, 2 }, { 2, 1, 2 }, { 1, 5, 1 }, { 1, 2, 1 } }
	};

	/**
	 * Opponent counterpart of blockTimings, with one row per opponentLevel. For example, move 25
	 * reads index 1, which is 10, giving 10 × 125 = 1250 ms.
	 */
	private static final byte[][] blockTimingsByFighter =
	{
		{ 4, 10, 3, 3, 3, 12, 6, 6, 8, 3, 3, 1, 4, 2, 2, 2 },
		{ 4, 10, 3, 3, 3, 12, 6, 6, 8, 3, 3, 1, 4, 2, 2, 2 },
		{ 4, 10, 3, 3, 3, 12, 6, 6, 8, 3, 3, 1, 4, 2, 2, 2 },
		{ 4, 10, 3, 3, 3, 12, 6, 6, 8, 3, 3, 1, 4, 2, 2, 2 },
		{ 4, 10, 3, 3, 3, 12, 6, 6, 8, 3, 3, 1, 4, 2, 2, 2 },
		{ 4, 10, 3, 3, 3, 12, 6, 6, 8, 3, 3, 1, 4, 2, 2, 2 },
		{ 4, 10, 3, 3, 3, 12, 6, 6, 8, 3, 3, 1, 4, 2, 2, 2 }
	};


	/**
	 * Sprite shift per move and animation frame: [0] holds x and [1] holds y, indexed by the
	 * fighter's current frame. The opponent uses x as stored, and the player negates it because
	 * the player is mirrored. During a player dodge (moves 18 to 20), the player's x row is added
	 * to the opponent instead. For move 30 at frame 4 the opponent shifts to x -50, y 50 and the
	 * player to x +50, y 50. A frame past a row's length throws, and the surrounding try blocks
	 * catch it.
	 */
	private static final byte moveOffsets[][][] =
	{
		{ { -3, 4 }, { 0, 0 } },

		{ { 10 }, { 0 } },
		{ { 6, 0 }, { 0, 0 } },
		{ { -1, 12 }, { 0, 0 } },

		{ { 18 }, { 0 } },
		{ { 15, 12, 5, 0 }, { 0, 0, 0, 0 } },
		{ { -3, 2, 2 }, { 0, 0, 0 } },

		{ { 5 }, { 0 } },
		{ { 3, 2, 2, 1, 0 }, { 0, 0, 0, 0, 0 } },

		{ { -3, 4 }, { 0, 0 } },
		{ { 10 }, { 0 } },
		{ { 6, 0 }, { 0, 0 } },

		{ { -1, 6 }, { 0, 0 } },
		{ { 10 }, { 0 } },
		{ { 7, 5, 2, 0 }, { 0, 0, 0, 0 } },

		{ { -3, 2 }, { 0, 0 } },
		{ { 5 }, { 0 } },
		{ { 3, 2, 2, 1, 0 }, { 0, 0, 0, 0, 0 } },

		{ { -5 }, { 0 } },
		{ { -12, -22, -32 }, { 1, 3, 1 } },
		{ { -5 }, { 0 } },

		{ { -2 }, { 0 } },
		{ { -5 }, { 0 } },
		{ { -5 }, { 0 } },

		{ { 0, 0 }, { 0, 0 } },

		{ { 0, 0, 0 }, { 0, 0, 0 } },
		{ { -2, -4, -5, -4, -2 }, { 0, 0, 0, 0, 0 } },
		{ { -2, -3, -4, -3, -2 }, { 0, 0, 0, 0, 0 } },
		{ { -2, -5, -7, -5, -2 }, { 0, 0, 0, 0, 0 } },

		{ { -4, 0, 4, 0, -1 }, { 1, 2, 3, 2, 1 } },
		{ { -2, -6, -15, -25, -50 }, { 5, 15, 25, 35, 50 } },
		{ { -2, -6, -15, -25, -50 }, { 5, 15, 25, 35, 50 } },
		{ { -25, 0 }, { 25, 5 } },

		{ { 9, 9, 9 }, { 0, 0, 0 } },
		{ { 9, 9, 9 }, { 0, 0, 0 } },
		{ { -75, -75 }, { 75, 75 } },
		{ { 0, 0 }, { 0, 0 } },

		{ { -3 }, { 0, 0, 0, 0, 0 } },
		{ { -3 }, { 0, 0, 0, 0, 0 } },
		{ { -3 }, { 0, 0, 0, 0, 0 } },

	};

	/**
	 * Opponent behaviour per opponentLevel. Only columns 6, 8, 10, 12, 14, 15 and 17 to 20 are
	 * read. Columns 6 and 8 weight queue entries 0 and 1, and 10 is the percent chance of entry 2
	 * once attackMeter is full. Column 12 is the chance to react to a player punch, and 14 tips
	 * that reaction toward a dodge. Column 15 / 4 is the percent chance to leave the ropes.
	 * Columns 17 and 18 are the idle range in 125 ms units, and 19 and 20 are the queue length
	 * range.
	 */
	private static final byte[][] fighterStats =
	{
		{ 0, 0, 0, 0, 0, 0, 70, 80, 30, 20, 50, 50, 45, 100, 60, 70, 50, 5, 10, 1, 2 },
		{ 0, 0, 0, 0, 0, 0, 50, 70, 50, 30, 30, 10, 40, 70, 40, 80, 60, 3, 9, 2, 3 },
		{ 0, 0, 0, 0, 0, 0, 30, 70, 70, 30, 60, 0, 20, 0, 70, 60, 30, 3, 8, 3, 4 },
		{ 0, 0, 0, 0, 0, 0, 30, 70, 70, 30, 60, 0, 20, 0, 70, 60, 30, 3, 8, 3, 4 },
		{ 0, 0, 0, 0, 0, 0, 30, 70, 20, 20, 90, 90, 50, 50, 20, 90, 70, 5, 11, 4, 5 },
		{ 0, 0, 0, 0, 0, 0, 30, 50, 70, 50, 30, 20, 20, 30, 90, 70, 20, 2, 6, 4, 5 },
		{ 0, 0, 0, 0, 0, 0, 70, 80, 30, 20, 50, 50, 20, 60, 50, 60, 50, 5, 11, 1, 2 } };

	// per opponent level: unused, stamina, power
	private static final byte[][] opponentAbilities =
	{
		{ 60, 50, 20 },
		{ 70, 20, 30 },
		{ 30, 75, 80 },
		{ 30, 75, 80 },
		{ 20, 100, 90 },
		{ 40, 70, 90 },
		{ 20, 20, 20 }
	};

	/**
	 * Animation entry to play for each move number, across 40 slots for moves 0 to 39. For player
	 * moves up to 9, setAnimIndex may take the slot at move + 9 instead, so move 0 can show entry
	 * 0 or entry 3.
	 */
	private static final byte moveAnimIndex[] =
	{
		0, 1, 2,
		6, 7, 8,
		18, 19, 20,
		3, 4, 5,
		6, 7, 8,
		18, 19, 20,
		12, 12, 12,
		9, 10, 9,
		0,   0,   17,  15, 13,  23, 14, 16, 22,  0,   0,   22, 11, 24, 26, 25
	};

	/**
	 * Slot 0 (body) source rectangles {x, y, width, height}, indexed by a frame's sprite byte.
	 * Used by fighters that load rocky.anm.
	 */
	private static final int[][] animTableA =
	{
		{ 170, 98, 26, 36 },
		{ 49, 97, 32, 37 },
		{ 81, 99, 30, 37 },
		{ 74, 28, 34, 34 },
		{ 61, 62, 32, 35 },
		{ 126, 64, 35, 35 },
		{ 108, 30, 28, 34 },
		{ 136, 30, 29, 32 },
		{ 112, 0, 26, 30 },
		{ 171, 0, 25, 31 },
		{ 165, 31, 31, 31 },
		{ 138, 99, 32, 36 },
		{ 0, 60, 30, 35 },
		{ 30, 62, 31, 35 },
		{ 14, 97, 35, 37 },
		{ 4, 26, 36, 34 },
		{ 36, 0, 34, 26 },
		{ 138, 0, 33, 30 },
		{ 0, 0, 36, 21 },
		{ 161, 62, 24, 36 },
		{ 111, 99, 27, 37 },
		{ 93, 64, 33, 35 },
		{ 40, 28, 34, 34 },
		{ 70, 0, 42, 28 }
	};

	/**
	 * Anchors for each body sprite. [0] and [1] place the body itself against the base point, and
	 * [2k] and [2k+1] give where part slot k attaches on that body. drawEffects reads [4] and [5],
	 * the slot 2 attach point, to put sweat on the head.
	 */
	private static final int[][] animOffsetA = {
		{ 17, 35, -13, 0, 2, -31, -10, -30, 2, -31 },
		{ 13, 36, -8, 0, 7, -32, -6, -31, 7, -32 },
		{ 17, 36, -12, 0, 3, -32, -8, -30, 3, -32 },
		{ 20, 33, -6, -1, -10, -28, -17, -28, -10, -28 },
		{ 15, 34, -12, 0, 4, -30, -9, -30, 4, -30 },
		{ 14, 34, -8, 0, 6, -34, 19, -33, 6, -34 },
		{ 13, 33, -7, 0, 5, -27, 4, -29, 5, -27 },
		{ 18, 31, -11, 0, -2, -27, -15, -26, -2, -27 },
		{ 15, 29, -13, 0, 0, -27, -7, -22, 0, -27 },
		{ 13, 30, -11, 0, 1, -26, 5, -23, 1, -26 },
		{ 14, 30, -12, 0, 5, -26, -1, -24, 5, -26 },
		{ 17, 35, -10, -1, -6, -34, -13, -31, -6, -34 },
		{ 24, 34, -12, 0, -12, -32, -17, -32, -12, -32 },
		{ 17, 34, -2, 0, -3, -34, 1, -33, -3, -34 },
		{ 15, 36, 2, 0, -1, -35, 9, -33, -1, -35 },
		{ 28, 28, -7, 4, -19, -26, -2, -26, -19, -26 },
		{ 15, 25, -13, 0, 12, -21, 5, -22, 12, -21 },
		{ 13, 29, -12, -3, 5, -25, -3, -23, 5, -25 },
		{ 21, 20, -16, -1, 4, -14, 11, -4, 4, -14 },
		{ 18, 35, -12, 0, -6, -33, -13, -33, -6, -33 },
		{ 13, 36, -3, -1, 2, -33, 9, -34, 2, -33 },
		{ 13, 34, -7, 0, 0, -34, 14, -26, 0, -34 },
		{ 8, 33, -6, 0, 16, -27, 21, -19, 16, -27 },
		{ 28, 24, -26, 0, 1, -13, -14, -11, 1, -13 }
	};

	/**
	 * Slot 2 rectangles for the default rocky.anm set. animOffsetB holds each sprite's own anchor,
	 * which is subtracted from the body's attach point.
	 */
	private static final int[][] animTableB =
	{
		{ 22, 29, 20, 22 },
		{ 23, 142, 21, 24 },
		{ 20, 0, 21, 12 },
		{ 2, 51, 21, 22 },
		{ 0, 12, 22, 17 },
		{ 22, 12, 22, 17 },
		{ 3, 95, 21, 23 },
		{ 0, 118, 22, 23 },
		{ 0, 73, 27, 22 },
		{ 2, 142, 21, 25 },
		{ 22, 118, 20, 24 },
		{ 0, 0, 20, 11 },
		{ 0, 29, 22, 19 },
		{ 24, 95, 20, 23 },
		{ 23, 51, 21, 22 }
	};

	private static final int[][] animOffsetB = {
		{ 5, 17 },
		{ 6, 20 },
		{ 8, 11 },
		{ 6, 18 },
		{ 15, 16 },
		{ 13, 15 },
		{ 15, 17 },
		{ 5, 17 },
		{ 1, 14 },
		{ 10, 21 },
		{ 15, 18 },
		{ 10, 9 },
		{ 1, 5 },
		{ 6, 17 },
		{ 4, 17 }
	};

	/**
	 * Slot 1 rectangles for every rocky.anm fighter, paired with the anchors in animOffsetC.
	 */
	private static final int[][] animTableC =
	{
		{ 74, 0, 22, 12 },
		{ 160, 12, 27, 12 },
		{ 140, 0, 24, 12 },
		{ 61, 12, 26, 13 },
		{ 215, 0, 26, 12 },
		{ 189, 0, 26, 12 },
		{ 118, 0, 22, 12 },
		{ 53, 0, 21, 12 },
		{ 241, 0, 26, 12 },
		{ 96, 0, 22, 12 },
		{ 164, 0, 25, 12 },
		{ 241, 12, 27, 12 },
		{ 27, 0, 26, 11 },
		{ 214, 12, 27, 12 },
		{ 35, 12, 26, 14 },
		{ 0, 0, 27, 9 },
		{ 111, 12, 22, 13 },
		{ 87, 12, 24, 13 },
		{ 133, 12, 27, 12 },
		{ 187, 12, 27, 12 },
		{ 5, 11, 30, 14 }
	};

	private static final int[][] animOffsetC = {
		{ 2, 1 },
		{ 6, 1 },
		{ 4, 1 },
		{ 5, 1 },
		{ 7, 1 },
		{ 8, 1 },
		{ 2, 1 },
		{ 3, 1 },
		{ 5, 0 },
		{ 2, 0 },
		{ 6, 1 },
		{ 1, 3 },
		{ 1, 5 },
		{ 2, 0 },
		{ 3, 0 },
		{ 19, 6 },
		{ 4, 2 },
		{ 2, 2 },
		{ 8, 1 },
		{ 12, 1 },
		{ 4, 2 }
	};

	/**
	 * Slot 3 rectangles for rocky.anm fighters that do not use the street set, paired with
	 * animOffsetD.
	 */
	private static final int[][] animTableD =
	{
		{ 310, 80, 42, 32 },
		{ 180, 81, 84, 33 },
		{ 191, 51, 56, 30 },
		{ 247, 50, 58, 30 },
		{ 244, 24, 46, 26 },
		{ 202, 0, 53, 24 },
		{ 255, 0, 62, 24 },
		{ 148, 0, 54, 23 },
		{ 51, 0, 34, 22 },
		{ 290, 24, 62, 25 },
		{ 143, 23, 32, 28 },
		{ 264, 80, 46, 32 },
		{ 0, 0, 51, 19 },
		{ 149, 51, 42, 30 },
		{ 29, 79, 37, 38 },
		{ 113, 81, 67, 34 },
		{ 175, 24, 69, 27 },
		{ 305, 49, 44, 31 },
		{ 30, 22, 71, 28 },
		{ 85, 0, 63, 22 },
		{ 66, 81, 47, 35 },
		{ 101, 22, 42, 28 },
		{ 0, 50, 48, 29 },
		{ 48, 50, 63, 29 },
		{ 111, 51, 38, 30 }
	};

	private static final int[][] animOffsetD = {
		{ 8, 4 },
		{ 14, 11 },
		{ 14, 6 },
		{ 20, 6 },
		{ 17, 4 },
		{ 4, 10 },
		{ 21, 4 },
		{ 17, 3 },
		{ 14, 2 },
		{ 25, 6 },
		{ 7, 8 },
		{ 8, 16 },
		{ 19, 6 },
		{ 12, 2 },
		{ 4, 2 },
		{ 25, 5 },
		{ 39, 2 },
		{ 9, 0 },
		{ 26, 6 },
		{ 39, 16 },
		{ 9, 1 },
		{ 29, 5 },
		{ 34, 14 },
		{ 41, 16 },
		{ 6, 7 }
	};


	/**
	 * Slot 0 rectangles for fighters that load club.anm, paired with clubAnimOffsetA. The last two
	 * anchor values in that table are 0, so slot 4 attaches at the body's base point.
	 */
	private static final int[][] clubAnimTableA =
	{
		{ 42, 32, 29, 42 },
		{ 99, 73, 35, 42 },
		{ 65, 74, 34, 42 },
		{ 205, 77, 37, 42 },
		{ 247, 0, 37, 38 },
		{ 184, 38, 44, 39 },
		{ 0, 68, 32, 42 },
		{ 134, 75, 35, 42 },
		{ 105, 32, 31, 41 },
		{ 212, 0, 35, 38 },
		{ 271, 38, 33, 39 },
		{ 11, 26, 31, 42 },
		{ 71, 32, 34, 41 },
		{ 32, 74, 33, 42 },
		{ 228, 38, 43, 39 },
		{ 137, 0, 37, 34 },
		{ 48, 0, 42, 32 },
		{ 174, 0, 38, 36 },
		{ 0, 0, 48, 26 },
		{ 242, 77, 31, 43 },
		{ 273, 77, 31, 43 },
		{ 169, 77, 36, 42 },
		{ 136, 36, 48, 39 },
		{ 90, 0, 47, 32 },
	};

	private static final int[][] clubAnimOffsetA =
	{
		{ 18, 41, -15, 0, 3, -37, 0, -32, 0, 0 },
		{ 15, 41, -12, 0, 7, -37, 0, -33, 0, 0 },
		{ 18, 41, -14, 0, 6, -36, -1, -34, 0, 0 },
		{ 19, 41, -5, 0, -10, -35, 9, -30, 0, 0 },
		{ 17, 37, -16, 0, 8, -32, 2, -29, 0, 0 },
		{ 13, 38, -11, -1, 9, -38, 27, -29, 0, 0 },
		{ 18, 41, -10, 0, 2, -36, 6, -26, 0, 0 },
		{ 23, 41, -15, -1, -9, -35, -17, -30, 0, 0 },
		{ 17, 40, -13, 0, -1, -35, -6, -26, 0, 0 },
		{ 11, 37, -8, 0, 9, -32, 14, -22, 0, 0 },
		{ 17, 38, -14, -1, 5, -34, 2, -25, 0, 0 },
		{ 19, 41, -13, 0, -1, -39, -9, -35, 0, 0 },
		{ 26, 36, -11, 4, -12, -35, -19, -32, 0, 0 },
		{ 18, 41, -8, 0, -7, -41, 8, -30, 0, 0 },
		{ 20, 38, 1, 0, 1, -38, 19, -21, 0, 0 },
		{ 31, 33, -11, 0, -17, -30, -18, -17, 0, 0 },
		{ 20, 31, -16, 0, 14, -24, 5, -19, 0, 0 },
		{ 18, 35, -16, 0, 5, -30, -5, -25, 0, 0 },
		{ 24, 25, -23, -5, 5, -17, -6, -16, 0, 0 },
		{ 20, 42, -13, 0, -4, -39, -17, -35, 0, 0 },
		{ 15, 42, -4, 0, -5, -32, 9, -27, 0, 0 },
		{ 15, 41, -8, 0, -4, -41, 19, -32, 0, 0 },
		{ 12, 38, -12, -2, 23, -34, 28, -23, 0, 0 },
		{ 19, 31, -15, 0, 22, -21, 1, -10, 0, 0 },
	};

	/**
	 * Slot 2 rectangles for opponentType 1 and playerType 8.
	 */
	private static final int[][] clubAnimTableB =
	{
		{ 136, 26, 20, 26 },
		{ 74, 22, 20, 27 },
		{ 38, 0, 21, 18 },
		{ 0, 0, 1, 1 },
		{ 20, 0, 18, 17 },
		{ 59, 0, 21, 18 },
		{ 32, 18, 20, 28 },
		{ 12, 17, 20, 28 },
		{ 107, 0, 27, 24 },
		{ 52, 18, 22, 27 },
		{ 94, 24, 22, 26 },
		{ 1, 0, 19, 15 },
		{ 80, 0, 27, 22 },
		{ 116, 26, 20, 26 },
		{ 134, 0, 20, 26 },
	};

	private static final int[][] clubAnimOffsetB =
	{
		{ 4, 18 },
		{ 4, 22 },
		{ 5, 15 },
		{ 0, 0 },
		{ 6, 14 },
		{ 15, 17 },
		{ 15, 18 },
		{ 4, 18 },
		{ 4, 13 },
		{ 14, 23 },
		{ 11, 25 },
		{ 5, 13 },
		{ 7, 1 },
		{ 4, 18 },
		{ 3, 18 }
	};

	/**
	 * Slot 1 rectangles for club.anm fighters.
	 */
	private static final int[][] clubAnimTableC =
	{
		{ 211, 13, 25, 15 },
		{ 119, 13, 32, 15 },
		{ 118, 0, 30, 13 },
		{ 303, 14, 33, 14 },
		{ 241, 0, 34, 13 },
		{ 236, 13, 34, 14 },
		{ 275, 0, 27, 14 },
		{ 91, 0, 27, 13 },
		{ 209, 0, 32, 13 },
		{ 0, 0, 26, 12 },
		{ 148, 0, 30, 13 },
		{ 52, 13, 32, 16 },
		{ 182, 13, 29, 15 },
		{ 302, 0, 32, 14 },
		{ 270, 14, 33, 14 },
		{ 26, 0, 38, 12 },
		{ 64, 0, 27, 13 },
		{ 151, 13, 31, 15 },
		{ 178, 0, 31, 13 },
		{ 84, 13, 35, 15 },
		{ 10, 12, 42, 17 }
	};

	private static final int[][] clubAnimOffsetC =
	{
		{ 3, 2 },
		{ 8, 2 },
		{ 7, 0 },
		{ 6, 1 },
		{ 8, 0 },
		{ 10, 0 },
		{ 3, 0 },
		{ 4, 0 },
		{ 8, 0 },
		{ 4, 4 },
		{ 7, 0 },
		{ 3, 3 },
		{ 1, 4 },
		{ 4, 1 },
		{ 4, 1 },
		{ 18, 4 },
		{ 5, 0 },
		{ 4, 2 },
		{ 9, 0 },
		{ 11, 0 },
		{ 9, 4 }
	};


	/**
	 * Slot 3 rectangles for club.anm fighters.
	 */
	private static final int[][] clubAnimTableD =
	{
		{ 627, 34, 35, 37 },
		{ 662, 34, 94, 34 },
		{ 205, 29, 59, 40 },
		{ 264, 29, 66, 39 },
		{ 119, 0, 46, 29 },
		{ 237, 0, 107, 29 },
		{ 444, 0, 73, 32 },
		{ 344, 0, 67, 30 },
		{ 586, 34, 41, 37 },
		{ 517, 0, 82, 33 },
		{ 599, 0, 37, 34 },
		{ 86, 29, 50, 44 },
		{ 0, 0, 54, 23 },
		{ 450, 32, 51, 39 },
		{ 411, 0, 33, 31 },
		{ 49, 27, 37, 45 },
		{ 136, 29, 69, 41 },
		{ 636, 0, 51, 34 },
		{ 165, 0, 72, 29 },
		{ 54, 0, 65, 27 },
		{ 391, 32, 59, 39 },
		{ 541, 33, 45, 37 },
		{ 330, 30, 61, 39 },
		{ 687, 0, 66, 34 },
		{ 501, 33, 40, 38 }
	};

	private static final int[][] clubAnimOffsetD =
	{
		{ 9, 6 },
		{ 23, 10 },
		{ 17, 8 },
		{ 46, 13 },
		{ 26, 8 },
		{ 46, 15 },
		{ 29, 16 },
		{ 22, 10 },
		{ 19, 8 },
		{ 34, 11 },
		{ 9, 10 },
		{ 12, 19 },
		{ 19, 8 },
		{ 13, 7 },
		{ 10, 13 },
		{ 10, 18 },
		{ 24, 17 },
		{ 9, 8 },
		{ 17, 10 },
		{ 20, 8 },
		{ 11, 6 },
		{ 31, 18 },
		{ 48, 19 },
		{ 38, 18 },
		{ 9, 15 }
	};

	
	/**
	 * Slot 3 rectangles used by opponentType 3, by playerType 3 outside versus, and by the default
	 * versus player type.
	 */
	private static final int[][] streetAnimTable =
	{
		{ 208, 86, 41, 33 },
		{ 139, 55, 83, 30 },
		{ 249, 86, 53, 31 },
		{ 2, 23, 58, 30 },
		{ 186, 0, 46, 26 },
		{ 118, 0, 68, 23 },
		{ 286, 0, 62, 26 },
		{ 232, 0, 54, 26 },
		{ 282, 26, 34, 28 },
		{ 179, 26, 61, 29 },
		{ 316, 26, 32, 28 },
		{ 302, 85, 46, 31 },
		{ 0, 0, 54, 20 },
		{ 260, 54, 43, 31 },
		{ 5, 83, 39, 41 },
		{ 44, 83, 69, 36 },
		{ 65, 53, 74, 30 },
		{ 163, 85, 45, 33 },
		{ 108, 23, 71, 29 },
		{ 54, 0, 64, 23 },
		{ 113, 85, 50, 36 },
		{ 240, 26, 42, 28 },
		{ 60, 23, 48, 30 },
		{ 0, 53, 65, 30 },
		{ 222, 55, 38, 31 }
	};

	private static final int[][] streetAnimOffset =
	{
		{ 8, 5 },
		{ 14, 8 },
		{ 14, 7 },
		{ 20, 6 },
		{ 17, 4 },
		{ 19, 9 },
		{ 21, 6 },
		{ 17, 6 },
		{ 14, 8 },
		{ 25, 8 },
		{ 7, 8 },
		{ 8, 15 },
		{ 19, 6 },
		{ 12, 3 },
		{ 7, 4 },
		{ 25, 5 },
		{ 39, 4 },
		{ 9, 3 },
		{ 26, 7 },
		{ 39, 17 },
		{ 9, 3 },
		{ 29, 5 },
		{ 34, 15 },
		{ 43, 16 },
		{ 6, 8 }
	};


	/**
	 * Slot 4 rectangles that go with streetAnimTable for playerType 3 and for the default versus
	 * player type.
	 */
	private static final int[][] ringAnimTable =
	{
		{ 89, 0, 25, 21 },
		{ 95, 43, 24, 25 },
		{ 23, 0, 23, 16 },
		{ 77, 21, 25, 22 },
		{ 68, 0, 21, 21 },
		{ 46, 0, 22, 20 },
		{ 52, 21, 25, 22 },
		{ 48, 43, 25, 24 },
		{ 27, 20, 25, 22 },
		{ 73, 43, 22, 25 },
		{ 102, 21, 22, 22 },
		{ 0, 0, 23, 15 },
		{ 0, 38, 23, 23 },
		{ 2, 16, 25, 22 },
		{ 23, 42, 25, 23 }
	};

	private static final int[][] ringAnimOffset =
	{
		{ 8, 20 },
		{ 9, 24 },
		{ 9, 15 },
		{ 9, 21 },
		{ 13, 20 },
		{ 12, 19 },
		{ 16, 21 },
		{ 8, 23 },
		{ 0, 17 },
		{ 12, 24 },
		{ 17, 21 },
		{ 11, 14 },
		{ 0, 10 },
		{ 9, 21 },
		{ 6, 22 }
	};

	/**
	 * Slot 4 rectangles for every other fighter setup.
	 */
	private static final int[][] hitAnimTable =
	{
		{ 20, 61, 20, 19 },
		{ 0, 8, 19, 16 },
		{ 31, 0, 17, 9 },
		{ 20, 42, 20, 19 },
		{ 13, 0, 18, 8 },
		{ 39, 9, 21, 13 },
		{ 0, 61, 20, 19 },
		{ 40, 61, 20, 19 },
		{ 19, 9, 20, 15 },
		{ 0, 42, 20, 19 },
		{ 40, 42, 20, 19 },
		{ 0, 0, 13, 6 },
		{ 0, 24, 14, 18 },
		{ 14, 24, 20, 18 },
		{ 34, 24, 21, 18 }
	};

	private static final int[][] hitAnimOffset =
	{
		{ 5, 15 },
		{ 6, 15 },
		{ 7, 8 },
		{ 6, 15 },
		{ 11, 7 },
		{ 12, 11 },
		{ 14, 15 },
		{ 5, 15 },
		{ 0, 11 },
		{ 11, 18 },
		{ 16, 15 },
		{ 6, 5 },
		{ 0, 6 },
		{ 6, 14 },
		{ 4, 13 }
	};

	
	/**
	 * Slot 2 rectangles for opponentType 0 and 5, for playerType 7, and for the career player in
	 * world 9.
	 */
	private static final int[][] gymAnimTable =
	{
		{ 0, 33, 18, 21 },
		{ 11, 12, 17, 21 },
		{ 18, 0, 17, 12 },
		{ 54, 34, 18, 21 },
		{ 52, 0, 17, 16 },
		{ 35, 0, 17, 16 },
		{ 54, 55, 18, 21 },
		{ 18, 57, 18, 22 },
		{ 28, 16, 23, 20 },
		{ 0, 54, 18, 23 },
		{ 36, 57, 18, 22 },
		{ 0, 0, 18, 11 },
		{ 51, 16, 21, 18 },
		{ 36, 36, 18, 21 },
		{ 18, 36, 18, 21 }
	};

	private static final int[][] gymAnimOffset =
	{
		{ 5, 16 },
		{ 5, 18 },
		{ 7, 11 },
		{ 5, 17 },
		{ 11, 15 },
		{ 9, 14 },
		{ 12, 16 },
		{ 5, 16 },
		{ 1, 12 },
		{ 10, 19 },
		{ 15, 16 },
		{ 9, 9 },
		{ 1, 5 },
		{ 5, 16 },
		{ 3, 16 }
	};

	/**
	 * Slot 2 rectangles for opponentType 2 and playerType 9.
	 */
	private static final int[][] clubAnimTableE =
	{
		{ 110, 0, 19, 25 },
		{ 24, 17, 20, 27 },
		{ 38, 0, 20, 17 },
		{ 0, 0, 1, 1 },
		{ 20, 0, 18, 17 },
		{ 58, 0, 25, 18 },
		{ 64, 23, 20, 26 },
		{ 84, 23, 19, 26 },
		{ 103, 25, 25, 25 },
		{ 128, 25, 20, 25 },
		{ 4, 17, 20, 27 },
		{ 1, 0, 19, 16 },
		{ 83, 0, 27, 23 },
		{ 129, 0, 19, 25 },
		{ 44, 18, 20, 26 }
	};

	private static final int[][] clubAnimOffsetE =
	{
		{ 6, 23 },
		{ 3, 22 },
		{ 4, 16 },
		{ 0, 0 },
		{ 9, 14 },
		{ 20, 17 },
		{ 19, 21 },
		{ 4, 21 },
		{ 0, 15 },
		{ 12, 22 },
		{ 10, 26 },
		{ 5, 14 },
		{ 6, 3 },
		{ 5, 21 },
		{ 2, 20 }
	};

	/**
	 * Slot 2 rectangles for opponentType 3, for opponentType 4 from world 12 on, and for versus
	 * playerType 10.
	 */
	private static final int[][] lowAnimTable =
	{
		{ 89, 19, 19, 22 },
		{ 3, 12, 19, 23 },
		{ 20, 0, 20, 12 },
		{ 68, 19, 21, 22 },
		{ 61, 0, 23, 17 },
		{ 40, 0, 21, 17 },
		{ 62, 41, 23, 23 },
		{ 20, 40, 21, 23 },
		{ 41, 17, 27, 22 },
		{ 85, 41, 20, 24 },
		{ 22, 17, 19, 23 },
		{ 0, 0, 20, 11 },
		{ 84, 0, 22, 19 },
		{ 0, 35, 20, 23 },
		{ 41, 39, 21, 23 }
	};

	private static final int[][] lowAnimOffset =
	{
		{ 5, 17 },
		{ 5, 19 },
		{ 7, 11 },
		{ 5, 18 },
		{ 14, 16 },
		{ 12, 15 },
		{ 15, 17 },
		{ 5, 17 },
		{ 1, 14 },
		{ 12, 20 },
		{ 15, 17 },
		{ 10, 9 },
		{ 1, 5 },
		{ 7, 17 },
		{ 5, 19 }
	};

	/**
	 * Source rectangles of the crowd flash frames in cflash.png. shadowOffsets centres each frame
	 * on its flash point.
	 */
	private static final int[][] shadowRects =
	{
		{ 3, 0, 5, 5 },
		{ 0, 14, 15, 15 },
		{ 7, 5, 9, 9 },
		{ 0, 0, 3, 3 }
	};

	private static final int[][] shadowOffsets =
	{
		{ 2, 2 },
		{ 7, 7 },
		{ 4, 4 },
		{ 1, 1 }
	};

	/**
	 * Order of the flash frames: 0 to 3, then -1. At -1, onCallback moves the flash to a new
	 * random spot and restarts it.
	 */
	private static final int[][] shadowIndex =
	{
		{ 0, 1, 2, 3, -1 }
	};

	/**
	 * Sweat sprite rectangles in SWEAT.png. spriteOffsets gives the point of each sprite that
	 * lands on the head position.
	 */
	private static final int[][]  spriteRects =
	{
		{ 0, 0, 7, 6 },
		{ 17, 0, 17, 11 },
		{ 7, 0, 10, 9 },
		{ 31, 13, 21, 16 },
		{ 34, 0, 15, 13 },
		{ 7, 11, 24, 20 }
	};

	private static final int[][] spriteOffsets =
	{
		{ 6, 4 },
		{ 16, 6 },
		{ 9, 4 },
		{ 20, 8 },
		{ 12, 7 },
		{ 23, 11 }
	};

	/**
	 * Sweat sequences selected by sweatEffect: two sprites each, then -1, which ends the effect in
	 * onCallback.
	 */
	private static final int[][] frameSeqs =
	{
		{ 0, 1, -1 },
		{ 2, 3, -1 },
		{ 4, 5, -1 }
	};

	/**
	 * Clock glyphs. Rows 0 to 9 are picked by digit value, and row 10 is the piece drawn between
	 * minutes and tens.
	 */
	private static final int[][] digitRects =
	{
		{ 1, 8, 6, 8 },
		{ 3, 0, 4, 8 },
		{ 0, 32, 6, 8 },
		{ 6, 32, 6, 8 },
		{ 6, 16, 6, 8 },
		{ 7, 0, 5, 8 },
		{ 0, 16, 6, 8 },
		{ 7, 8, 5, 8 },
		{ 6, 24, 6, 8 },
		{ 0, 24, 6, 8 },
		{ 0, 0, 3, 6 }
	};

	// fighter name plates in NAME_FT.png
	private static final int[][] timerRects =
	{
		{ 25, 0, 31, 8 },
		{ 56, 0, 32, 8 },
		{ 158, 0, 39, 8 },
		{ 0, 0, 25, 8 },
		{ 88, 0, 34, 8 },
		{ 122, 0, 36, 8 }
	};

	/**
	 * Bell frames, stepped through by hudSeq.
	 */
	private static final int[][] hudRects =
	{
		{ 0, 0, 14, 14 },
		{ 14, 0, 24, 14 },
		{ 38, 0, 30, 14 },
		{ 68, 0, 36, 14 }
		};
	 
	/**
	 * Bell sequences: row 0 holds frame 0 still, and row 1 swings through frames 1 to 3 and back.
	 * Reaching -1 returns drawHud to row 0.
	 */
	private static final int[][] hudSeq =
	{
		{ 0, -1 },
		{ 1, 2, 3, 3, 2, 1, -1 }
	};
	
	/**
	 * Pieces of Text.png, reached only through counterIndex.
	 */
	private static final int[][] counterRects = {
			{  66, 16, 54, 16 },
			{ 120, 16, 32, 16 },
			{ 106,  0, 21, 16 },
			{  0,  0,  6, 16 },
			{  0, 48, 76, 16 },
			{  54, 32, 65, 16 },
			{  12, 16, 54, 16 },
			{  0, 32, 54, 16 },
			{  76, 48, 76, 16 },
			{  6, 0, 10, 16 },
			{  16, 0, 10, 16 },
			{  26, 0, 10, 16 },
			{  96, 0, 10, 16 },
			{  86, 0, 10, 16 },
			{  76, 0, 10, 16 },
			{  66, 0, 10, 16 },
			{  56, 0, 10, 16 },
			{  46, 0, 10, 16 },
			{  36, 0, 10, 16 } 
	};
	 
	/**
	 * Maps a text id to a counterRects row. Ids 0 to 9 serve the floor count and the round
	 * numbers, 10 to 13 the result texts, 14 the unnumbered round text and 16 the round label.
	 */
	private static final int[][] counterIndex = {
		{ 10, -1 }, { 11, -1 }, { 12, -1},
		{ 13, -1}, { 14, -1},{ 15, -1 }, 
		{ 16, -1}, { 17, -1}, { 18, -1}, { 9, -1 }, 
		{ 1, -1 }, { 2, -1 }, { 4, -1 }, { 5, -1 }, { 6, -1 }, { 3, -1 }, { 0, -1 }, { 7, -1}, { 8, -1 } 
	};

	/**
	 * Background tile sheet chosen in load step 10: gym, street or a paletted ring.
	 */
	private Image imgBg;
	/**
	 * Sheet of three equal-height flag strips; drawBackground picks the strips by opponentType.
	 */
	private Image imgFlags;
	private Image imgFlash;
	private Image imgText;
	private Image imgBell;
	private Image imgLifeBars;
	private Image imgSubBars;
	private Image imgClock;
	private Image imgNames;
	/**
	 * Two-cell light sheet, loaded only for training and career world 13, where knockdowns are
	 * shown as lights.
	 */
	private Image imgSparLights;

	/**
	 * Part images by slot: 0 body, 1 from file pair 4/5, 2 head, 3 from pair 2/3, 4 optional. A
	 * null slot is skipped when drawing.
	 */
	private Image[] playerParts = new Image[5];
	private Image[] opponentParts = new Image[5];
	/**
	 * Source rectangle table for each slot, chosen in loadAnimations. Slot 0 holds the body table.
	 */
	private int[][][] playerRects = new int[5][][];
	/**
	 * Anchor tables for slots 1 to 4. The slot 0 anchors live in playerBodyOffsets.
	 */
	private int[][][] playerPartOffsets = new int[5][][];
	/**
	 * Body anchor table: the body's own anchor plus the attach point of every other slot.
	 */
	private int[][] playerBodyOffsets;
	private int[][][] opponentRects = new int[5][][];
	private int[][][] opponentPartOffsets = new int[5][][];
	private int[][] opponentBodyOffsets;
	/**
	 * Decoded .anm entries from loadAnimation, one per animation index.
	 */
	private byte[][] playerAnim;
	/**
	 * Scratch rows refilled by fillFrame on every paint, one per part: sprite, layer, dx, dy.
	 */
	private byte[][] playerFrame;
	private byte[][] opponentAnim;
	private byte[][] opponentFrame;

	private BitmapFont font;
	private Image imgSweat;

	/**
	 * Key code stored on event 513 and cleared on 514. While it is non-zero, each tick resends it
	 * as event 515, so a held key keeps acting.
	 */
	private int heldKey;
	/**
	 * Percent chance per tick of the player breaking off the ropes. setMove starts it at 1, and
	 * each 513 key press while pinned adds 1.
	 */
	private int escapePresses;
	/**
	 * Set on a rope escape. onCallback then moves balance 2 per tick back inside ±30 and clears
	 * this flag.
	 */
	private boolean recovering;
	/**
	 * Ring position shared by both fighters, clamped to -44..44 in setMove. Hits landed by the
	 * player lower it, and hits landed by the opponent raise it. At 44 an idle player goes onto
	 * the ropes (move 36), and at -44 the opponent does. drawBackground scrolls 3 px per unit.
	 */
	private short balance;
	private boolean sweatOnPlayer;
	/**
	 * -1 while no sweat shows, otherwise a row of frameSeqs.
	 */
	private int sweatEffect;
	private byte sweatFrame;
	private int opponentType;
	private int playerType;
	private boolean showRoundText;
	private boolean opponentBarBlink;
	private boolean playerBarBlink;
	private boolean flashesActive;
	private byte flashCount;
	/**
	 * Frame of each flash in shadowIndex. Negative values count up to 0 before the flash first
	 * appears.
	 */
	private int[] flashFrames = new int[4];
	private int[] flashX = new int[4];
	private int[] flashY = new int[4];
	/**
	 * Number of landed moves 1 and 10 in a row. At 3 or more, an UP press sends combo move 9.
	 */
	private byte jabCombo;
	private int playerDamageLight;
	private int playerDamageMedium;
	private int playerDamageHeavy;
	/**
	 * Training progress counters. onCallback turns 3 power, 6 speed or 4 stamina points into one
	 * stat point.
	 */
	private byte powerProgress;
	private byte speedProgress;
	private byte staminaProgress;
	/**
	 * Working copies of the Rocky stats, raised during training and written back by
	 * onFightFinished.
	 */
	private byte statPower;
	private byte statSpeed;
	private byte statStamina;
	/**
	 * Current player move. Moves 0 to 20 are rows of three phases each, which updatePlayer steps
	 * through.
	 */
	private int playerMove;
	/**
	 * Milliseconds left in the current move; updatePlayer acts once it reaches 0.
	 */
	private int playerMoveTimer;
	private int playerHealth;
	private short playerDamageDealt;
	private byte playerHits;
	private byte playerBlocks;
	private byte[] playerCounters = new byte[3];
	private byte playerKnockdowns;
	private byte playerDodgeStep;
	private short playerStunTime;
	private boolean playerStunned;
	/**
	 * Milliseconds until the UP, DOWN and FIRE keys work again. It is reloaded from
	 * playerCooldownTime on moves 0, 3, 6 and 9.
	 */
	private int playerCooldown;
	private int playerCooldownTime;
	private byte playerAnimIndex;
	private int playerAnimFrame;
	/**
	 * Milliseconds carried between frame steps, so frame pacing keeps the fraction left over from
	 * each tick.
	 */
	private int playerAnimRemainder;
	private int playerOffsetX = 0;
	private short playerOffsetY = 0;
	private int opponentLevel;
	private int opponentDamageLight;
	private int opponentDamageMedium;
	private int opponentDamageHeavy;
	private int playerMaxHealth;
	private int opponentMaxHealth;
	/**
	 * Idle time range in 125 ms units, taken from fighterStats columns 17 and 18.
	 */
	private byte opponentIdleMin;
	private byte opponentIdleMax;
	private int opponentMove;
	private int opponentMoveTimer;
	private int opponentHealth;
	private short opponentDamageDealt;
	private byte opponentKnockdowns;
	/**
	 * Planned opponent attacks. Entry e starts move e × 3, so entries 0 to 3 start moves 0, 3, 6
	 * and 9. Eighteen slots fit the longest scripted queue.
	 */
	private byte[] attackQueue = new byte[18];
	/**
	 * Number of entries still to play. nextAttack sets it to 0 after the last entry, so the
	 * following call rebuilds the queue.
	 */
	private int attackQueueLength;
	private byte attackQueueIndex;
	private byte opponentDodgeStep;
	private short opponentStunTime;
	private boolean opponentStunned;
	private byte opponentAnimIndex;
	private int opponentAnimFrame;
	private int opponentAnimRemainder;
	private short opponentOffsetX = 0;
	private short opponentOffsetY = 0;
	/**
	 * Bell row in hudSeq and the step within it. comboStep advances every tick.
	 */
	private byte comboPhase;
	private byte comboStep;
	private boolean paused;
	private boolean trainingMode;
	private boolean versusMode;
	/**
	 * Round clock in ms. It starts at 180000 and loses three times the tick time while input is
	 * unlocked, so a round lasts 60 s of play. Only career ring bouts outside world 13 run it
	 * down.
	 */
	private int roundTimer;
	private boolean inputLocked;
	/**
	 * Shared by both fighters. The player's animation adds tick time to it, and the opponent's
	 * idle bob reads it.
	 */
	private int animAccum;
	/**
	 * Ms since the current floor move 35 began. It drives the count text and the ten-second
	 * knockout.
	 */
	private int countTimer;
	/**
	 * Round number, counted from 0 in career bouts. Training and versus start at 8.
	 */
	private byte roundIndex;
	/**
	 * Ms into the round intro, up to 4000.
	 */
	private int introTimer;
	/**
	 * Set once the fighter on the floor will stay down. The end of move 35 then starts the KO
	 * sequence.
	 */
	private boolean knockedOut;
	/**
	 * Once koPending is set, koTimer counts up to 3000 ms and then onFightFinished runs. A koTimer
	 * below 3000 also makes drawCounter show the result text.
	 */
	private boolean koPending;
	private int koTimer;
	/**
	 * 0 after onKnockout, 2 or 3 from onDecision, -1 otherwise. drawCounter maps these to
	 * counterIndex rows, and startFlashes sizes the burst from it.
	 */
	private int resultIndex;
	/**
	 * Set when the last round ends; drawTimer then shows 0:00.
	 */
	private boolean timeOut;
	/**
	 * Cycles 0, 1, 2 each tick to pick the strip of a full meter.
	 */
	private int flickerPhase;
	/**
	 * X position of the scrolling message. It starts at 176 and loses 10 px per paint.
	 */
	private short messageX;
	private int messageId;
	private boolean opponentStarted;
	private boolean playerStarted;
	private boolean showPrompt;
	private int promptFrames;
	/**
	 * Right-hand meter, 0 to 100. It gains 12 when the player lands a hit, and when full it lets
	 * FIRE start move 6.
	 */
	private byte guardMeter;
	/**
	 * Left-hand meter, 0 to 100. It gains 12 when the opponent lands a hit, and when full it
	 * allows queue entry 2.
	 */
	private byte attackMeter;
	/**
	 * Set after a tick's update and cleared by paint, so onCallback skips ticks until the frame
	 * has been painted.
	 */
	private boolean drawn = false;
	 
	/**
	 * Reads a .anm resource. The header is a version byte no higher than 0x10, a byte that must be
	 * 1, and a short count that must equal expectedCount; anything else returns null. Each entry
	 * is four header bytes, a size byte per part, then its raw data. It is stored as header,
	 * sizes, running offsets of those sizes, then data. Any read failure also returns null rather
	 * than throwing.
	 */
	private static byte[][] loadAnimation(String path, int expectedCount)
	{
		InputStream dataSrc = null;
		try {
			// Loaded relative to the Rocky class. A missing resource gives a null stream, whose
			// first read throws into the catch.
			dataSrc = Rocky.class.getResourceAsStream(path);
			DataInputStream dataSrc2 = new DataInputStream(dataSrc);

			byte version = dataSrc2.readByte();
			byte sub = dataSrc2.readByte();
			short frames = dataSrc2.readShort();
			if (version > 0x10 || sub != 1 || frames != expectedCount) 
			{
				return null;
			}
			byte[][] data = new byte[frames][];
			if (null == data) {
				return null;
			}
			for (int i = 0; i < frames; i++) {
				data[i] = null;
			}
			for (int i = 0; i < frames; i++) {
				// How the header bytes are used elsewhere: [0] is the frame count for the
				// animation updaters, [1] the part count, [2] the bytes per frame for fillFrame,
				// and [3] the highest layer for the draw methods.
				byte bodyParts = dataSrc2.readByte();
				byte kfCount = dataSrc2.readByte();
				byte format = dataSrc2.readByte();
				byte duration = dataSrc2.readByte();
				// Size: 4 header bytes, kfCount size bytes, kfCount offset bytes and bodyParts ×
				// format data bytes.
				data[i] = new byte[4 + kfCount + kfCount + (bodyParts*format)];
				if (null == data[i]) {
					return null;
				}
				data[i][0] = bodyParts;
				data[i][1] = kfCount;
				data[i][2] = format;
				data[i][3] = duration;
				byte indexOffset = 0;
				// Stores each part's size, and the sum of the earlier sizes as that part's start
				// within a frame. Sizes {4, 2, 2, 2, 1} give offsets {0, 4, 6, 8, 10}.
				for (int b = 0; b < kfCount; b++) {
					data[i][4 + kfCount + b] = indexOffset;
					data[i][4 + b] = dataSrc2.readByte();
					indexOffset += data[i][4 + b];
				}
				// The remaining block holds every frame back to back.
				dataSrc2.readFully(data[i], 4 + kfCount + kfCount, bodyParts * format);
			}
			return data;
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on success too; closing a null stream throws, and that is ignored.
			try { dataSrc.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Decodes one frame of one animation into target, one row per part: [0] sprite, [1] layer, [2]
	 * dx, [3] dy. The part's size byte sets the layout: 1 is sprite only, 2 is sprite and layer, 3
	 * is sprite, dx and dy, and 4 is sprite, layer, dx and dy. Fields that are absent become 0.
	 */
	private static void fillFrame(byte[][] fr, int anim, int frame, byte[][] target)
	{
		byte bodyParts = fr[anim][2];
		byte kfCount = fr[anim][1];
		// Start of this frame: skip the header, the size and offset bytes, then whole frames of
		// fr[anim][2] bytes. With five parts and 11 bytes per frame, frame 2 starts at 4 + 5 + 5 +
		// 22 = 36.
		int kfOffset = 4 + kfCount + kfCount + (bodyParts * frame);
		for (int b = 0; b < kfCount; b++) {
			byte[] dstKf = target[b];
			byte kfFormat = fr[anim][4 + b];
			int header = kfOffset + fr[anim][4 + kfCount + b];
			dstKf[0] = fr[anim][header];
			// Even sizes carry a layer byte right after the sprite.
			if (0 == (kfFormat & 1)) {
				dstKf[1] = fr[anim][header+1];
			} else {
				dstKf[1] = 0;
			}
			if (3 == kfFormat) {
				dstKf[2] = fr[anim][header+1];
				dstKf[3] = fr[anim][header+2];
			} else if (4 == kfFormat) {
				dstKf[2] = fr[anim][header+2];
				dstKf[3] = fr[anim][header+3];
			} else {
				dstKf[2] = 0;
				dstKf[3] = 0;
			}
		}
	}

	/**
	 * Header byte 3, used by the draw methods as the highest layer to draw.
	 */
	private static int frameDuration(byte[][] fr, int anim) {
		return fr[anim][3];
	}

	/**
	 * Header byte 1, the number of parts in each frame.
	 */
	private static int frameCount(byte[][] fr, int anim) {
		return fr[anim][1];
	}

	/**
	 * Unpausing also resumes the canvas progress display, which onCommand pauses during loading.
	 */
	public final void setPaused(boolean paused)
	{
		this.paused = paused;
		if (!paused) {
			Rocky.gameCanvas.resumeProgress();
		}
	}

	public final boolean isNotVersus() {
		if (versusMode) {
			return false;
		}
		return true;
	}

	/**
	 * Kind 1 builds a training bout, 2 a versus bout, and any other value a career bout. It also
	 * sets Rocky.opponentLevel, which callers then pass to startRound.
	 */
	public FightScreen(int kind)
	{
		// Full-screen widget, 176 by 208.
		init(null, 0, 0, 0, 176, 208, 0);
		// Saved stats are copied so that onFightFinished can keep or halve the training gains.
		statSpeed = Rocky.speed;
		statStamina = Rocky.stamina;
		statPower = Rocky.power;
		if (kind == 1) {
			// Training opponents: type 4 in these worlds, type 5 in the rest.
			switch (Rocky.worldIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 10:
			case 11:
			case 12:
			case 13:
				opponentType = 4;
				break;
			default:
				opponentType = 5;
				break;
			}
			playerType = opponentType;
			trainingMode = true;
			versusMode = false;
		} else if (kind == 2) {
			// Rerolls types 0 to 3 until the pick differs from Rocky.lastOpponent, then saves the
			// pick for the next bout.
			opponentType = Rocky.lastOpponent;
			while (opponentType == Rocky.lastOpponent) {
				opponentType = Rocky.randomInt(0, 3);
			}
			Rocky.lastOpponent = opponentType;
			playerType = Rocky.versusBoxer;
			// When the pick equals playerType - 7, type 6 is used instead; with versusBoxer 8, a
			// pick of 1 becomes 6.
			if (opponentType == playerType - 7) {
				opponentType = 6;
			}
			trainingMode = false;
			versusMode = true;
		} else {
			// Career opponent by world: 1 and 3 give 0, 5 and 7 give 1, 9 and 11 give 2, and all
			// other worlds give 3.
			switch (Rocky.worldIndex) {
			case 1:
			case 3:
				opponentType = 0;
				break;
			case 5:
			case 7:
				opponentType = 1;
				break;
			case 9:
			case 11:
				opponentType = 2;
				break;
			default:
				opponentType = 3;
				break;
			}
			playerType = opponentType;
			// Career bouts in world 9 use player type 7.
			if (Rocky.worldIndex == 9 && !trainingMode && !versusMode) {
				playerType = 7;
			}
			trainingMode = false;
			versusMode = false;
		}
		// The level selects the opponentAbilities, fighterStats and timing rows. Outside versus it
		// follows world pairs, with training in worlds 0 and 1 using level 6; in versus it follows
		// opponentType.
		Rocky.opponentLevel = 0;
		if (!versusMode) {
			switch (Rocky.worldIndex) {
			case 0:
			case 1:
				if (trainingMode) {
					Rocky.opponentLevel = 6;
					break;
				}
				Rocky.opponentLevel = 0;
				break;
			case 2:
			case 3:
				Rocky.opponentLevel = 1;
				break;
			case 4:
			case 5:
				Rocky.opponentLevel = 2;
				break;
			case 6:
			case 7:
				Rocky.opponentLevel = 3;
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				Rocky.opponentLevel = 4;
				break;
			case 12:
			case 13:
				Rocky.opponentLevel = 5;
				break;
			default:
				break;
			}
		} else {
			switch (opponentType) {
			case 0:
				Rocky.opponentLevel = 1;
				break;
			case 1:
				Rocky.opponentLevel = 2;
				break;
			case 2:
				Rocky.opponentLevel = 4;
				break;
			default:
				Rocky.opponentLevel = 5;
				break;
			}
		}
		// Stays paused until reset clears the flag.
		paused = true;
		GameCanvas.addCallback(this, 125);
	}

	/**
	 * Prepares a bout for loading. loadStep 0 makes onCallback start loading images, and
	 * fightResult 3 stands unless something else decides the bout. Input stays locked until the
	 * intro ends, and both meters start at half.
	 */
	public final void reset()
	{
		Rocky.loadStep = 0;
		Rocky.fightResult = 3;
		paused = false;
		flashesActive = false;
		sweatEffect = -1;
		showRoundText = false;
		inputLocked = true;
		knockedOut = false;
		koPending = false;
		koTimer = 3000;
		resultIndex = -1;
		messageId = -1;
		promptFrames = 0;
		showPrompt = false;
		comboPhase = 0;
		comboStep = 0;
		// Career bouts count rounds from 0; training and versus start at 8.
		if (!trainingMode && !versusMode) {
			roundIndex = 0;
		} else {
			roundIndex = 8;
		}
		attackMeter = 50;
		guardMeter = 50;
	}

	/**
	 * Starts a round's clock and applies two scripted rounds. World 5 round 2 refills both
	 * fighters and makes every opponent hit cost a seventh of the player's max health. World 9
	 * round 0 makes each hit cost a sixteenth. With playerMaxHealth 140 these come to 20 and 8 per
	 * hit, and both rounds fill attackMeter and empty guardMeter.
	 */
	private void resetRound()
	{
		if (Rocky.worldIndex == 5 && roundIndex == 2) {
			opponentHealth = opponentMaxHealth;
			playerHealth = playerMaxHealth;
			opponentDamageLight = playerMaxHealth / 7;
			opponentDamageMedium = playerMaxHealth / 7;
			opponentDamageHeavy = playerMaxHealth / 7;
			attackMeter = 100;
			guardMeter = 0;
		} else if (Rocky.worldIndex == 9 && roundIndex == 0) {
			opponentDamageLight = playerMaxHealth / 16;
			opponentDamageMedium = playerMaxHealth / 16;
			opponentDamageHeavy = playerMaxHealth / 16;
			attackMeter = 100;
			guardMeter = 0;
		}
		// Also clears rope escapes and restarts the 4000 ms intro.
		escapePresses = 0;
		roundTimer = 180000;
		introTimer = 0;
	}

	/**
	 * Ends a round when roundTimer reaches 0. It rings the bell and gives both fighters back 60
	 * percent of max health minus 10 per round index, then clears the per-round counts. With max
	 * 150 at roundIndex 2, that is 90 - 20 = 70 back.
	 */
	private void onRoundTimeUp()
	{
		inputLocked = true;
		if (Rocky.soundEnabled) {
			Rocky.playSound(1, false);
		}
		comboPhase = 1;
		int recovered = playerMaxHealth * 60 / 100 - roundIndex * 10;
		playerHealth += recovered;
		if (playerHealth > playerMaxHealth) {
			playerHealth = playerMaxHealth;
		}
		playerKnockdowns = 0;
		playerBlocks = 0;
		playerHits = 0;
		opponentHealth += opponentMaxHealth * 60 / 100 - roundIndex * 10;
		if (opponentHealth > opponentMaxHealth) {
			opponentHealth = opponentMaxHealth;
		}
		opponentKnockdowns = 0;
		roundIndex++;
		// After the fifth round the bout goes to onDecision. The timer is set to 10000 so this
		// method does not run again on the next tick.
		if (roundIndex >= 5) {
			onDecision();
			roundTimer = 10000;
			return;
		}
		// Pulls balance just inside ±44, so neither fighter starts the next round on the ropes.
		if (balance >= 44) {
			balance = 43;
		} else if (balance <= -44) {
			balance = -43;
		}
		playerStunTime = 0;
		playerStunned = false;
		opponentStunTime = 0;
		opponentStunned = false;
		// Both fighters return to idle. The stuns were just cleared, so setMove does not turn this
		// into 29.
		setMove(24, true);
		setMove(24, false);
		roundTimer = 180000;
		resetRound();
	}

	public final void onFightFinished(boolean finished)
	{
		clearFlashes();
		paused = true;
		boolean versus = versusMode;
		boolean training = trainingMode;
		// Entered for losses and for every training or versus ending. A career result of 0, 1 or 2
		// skips ahead to the transition at the bottom.
		if (Rocky.fightResult != 1 && Rocky.fightResult != 0 && Rocky.fightResult != 2 || trainingMode || versusMode) {
			// Training keeps the gained stats, unless the player was floored three times; then
			// only half of each gain is kept. For example, statPower 12 over a saved power of 10
			// adds 1.
			if (trainingMode) {
				if (playerKnockdowns < 3) {
					Rocky.stamina = statStamina;
					Rocky.power = statPower;
					Rocky.speed = statSpeed;
				} else {
					Rocky.stamina += (statStamina - Rocky.stamina) / 2;
					Rocky.power += (statPower - Rocky.power) / 2;
					Rocky.speed += (statSpeed - Rocky.speed) / 2;
				}
			}
			dropImages();
			// Health is carried into the next versus bout.
			Rocky.versusHealth = playerHealth;
			dropImages();
			Rocky.fight = null;
			int unlocked = 0;
			// A versus run that ties or beats the best knockout count records that count, with the
			// run time in seconds.
			if (versus && Rocky.versusKnockouts >= Rocky.bestKnockouts) {
				Rocky.bestKnockouts = (byte) Rocky.versusKnockouts;
				Rocky.bestTime = Rocky.versusTime / 1000;
				Rocky.saveGame();
				Rocky.saveProfile();
			}
			// Results other than 0, 1, 2 and 4 count as a loss here.
			if (Rocky.fightResult != 1 && Rocky.fightResult != 0 && Rocky.fightResult != 2 && Rocky.fightResult != 4) {
				if (versus) {
					if (Rocky.playerName != null) {
						Rocky.screen = new FrontEndScreen(18);
						return;
					}
					Rocky.screen = new FrontEndScreen(10);
					return;
				}
				if (training) {
					// Training in an even-numbered world still advances to the next world. A newly
					// reached world 4, 8, 12, 13 or 14 shows screen 26 first.
					switch (Rocky.worldIndex) {
					case 0:
					case 2:
					case 4:
					case 6:
					case 8:
					case 10:
					case 12:
						Rocky.worldIndex++;
						if (Rocky.worldIndex > Rocky.worldReached) {
							unlocked = 1;
							Rocky.worldReached = Rocky.worldIndex;
						}
						Rocky.saveGame();
						Rocky.saveProfile();
						break;
					default:
						break;
					}
					if (unlocked != 0 && (Rocky.worldReached == 4 || Rocky.worldReached == 8 || Rocky.worldReached == 12
							|| Rocky.worldReached == 13 || Rocky.worldReached == 14)) {
						Rocky.screen = new FrontEndScreen(26);
						return;
					}
					Rocky.screen = new FrontEndScreen(6);
					return;
				}
				Rocky.screen = new FrontEndScreen(6);
			} else {
				// A versus win chains straight into a new versus bout, built in the same order as
				// the first: construct, startRound, reset, activate.
				if (versus) {
					destroy();
					Rocky.gameCanvas.startProgress(20);
					Rocky.fight = new FightScreen(2);
					Rocky.fight.startRound(Rocky.opponentLevel);
					Rocky.fight.reset();
					Rocky.fight.activate();
					return;
				}
				if (training) {
					switch (Rocky.worldIndex) {
					case 0:
					case 2:
					case 4:
					case 6:
					case 8:
					case 10:
					case 12:
						Rocky.worldIndex++;
						break;
					default:
						break;
					}
				} else {
					// Each career bout that reaches this point advances the world. Passing world
					// 13 wraps to 0, clears the stats and shows screen 20 with override 4.
					Rocky.worldIndex++;
				}
				int nextScreen = 6;
				if (Rocky.worldIndex >= 14) {
					nextScreen = 20;
					Rocky.worldIndex = 0;
					Rocky.stamina = 0;
					Rocky.power = 0;
					Rocky.speed = 0;
					if (Rocky.worldReached != 14) {
						unlocked = 1;
						Rocky.worldReached = 14;
					}
				}
				if (Rocky.worldIndex > Rocky.worldReached) {
					unlocked = 1;
					Rocky.worldReached = Rocky.worldIndex;
				}
				Rocky.saveGame();
				Rocky.saveProfile();
				if (unlocked != 0 && (Rocky.worldReached == 4 || Rocky.worldReached == 8 || Rocky.worldReached == 12
						|| Rocky.worldReached == 13 || Rocky.worldReached == 14)) {
					Rocky.screen = new FrontEndScreen(26);
					return;
				}
				Rocky.screen = new FrontEndScreen(nextScreen);
				if (nextScreen == 20) {
					FrontEndScreen.nextScreenOverride = 4;
					return;
				}
			}
			return;
		}
		// Career wins play the transition chosen by sceneIndex, which was set when loading
		// finished.
		Rocky.transition = new TransitionScreen(21 + Rocky.sceneIndex, this);
	}

	/**
	 * Builds both fighters' animation data and stats for the given opponent level. At level 0 both
	 * started flags stay false.
	 */
	public final void startRound(int level)
	{
		loadAnimations();
		loadFighter(level);
		if (level < 1) {
			opponentStarted = false;
			playerStarted = false;
			return;
		}
		opponentStarted = true;
		playerStarted = true;
	}

	/**
	 * Sets the player's damage, health and cooldown from the Rocky stats (the versus stats in
	 * versus), then picks the .anm file and the rectangle and anchor tables for each slot by
	 * playerType. With power 50, hits deal 5, 6 and 11; with stamina 40, max health is 140.
	 */
	private void loadAnimations()
	{
		playerDamageDealt = 0;
		playerHits = 0;
		playerCooldown = 0;
		if (versusMode) {
			playerHealth = Rocky.versusHealth;
			playerDamageLight = 3 + Rocky.versusPower / 20;
			playerDamageHeavy = 6 + Rocky.versusPower / 10;
			playerDamageMedium = 4 + Rocky.versusPower / 20;
			playerMaxHealth = 100 + Rocky.versusStamina;
			// Health carried from the last versus bout gains 10 to 25 percent of max, capped at
			// max.
			playerHealth += Rocky.randomInt(playerMaxHealth * 10 / 100, playerMaxHealth * 25 / 100);
			if (playerHealth > playerMaxHealth) {
				playerHealth = playerMaxHealth;
			}
			// Cooldown shrinks by 8 ms per speed point: speed 40 gives 400 ms. Speed above 90
			// would go negative, and the check below clamps it to 0.
			playerCooldownTime = (90 - Rocky.versusSpeed) * 8;
		} else {
			playerHealth = 100 + Rocky.stamina;
			playerDamageLight = 3 + Rocky.power / 20;
			playerDamageHeavy = 6 + Rocky.power / 10;
			playerDamageMedium = 4 + Rocky.power / 20;
			playerMaxHealth = 100 + Rocky.stamina;
			playerCooldownTime = (90 - Rocky.speed) * 8;
		}

		if (playerCooldownTime < 0) {
			playerCooldownTime = 0;
		}

		// Thirty rows covers the most parts a frame can have; fillFrame writes only rows below the
		// part count.
		playerFrame = new byte[30][5];
		if (!versusMode) {
			playerAnim = loadAnimation("/rocky.anm", 30);
			playerRects[0] = animTableA;
			playerBodyOffsets = animOffsetA;
			playerRects[1] = animTableC;
			playerPartOffsets[1] = animOffsetC;
			if (Rocky.worldIndex == 9 && !trainingMode) {
				playerRects[2] = gymAnimTable;
				playerPartOffsets[2] = gymAnimOffset;
			} else {
				playerRects[2] = animTableB;
				playerPartOffsets[2] = animOffsetB;
			}
			if (playerType == 3) {
				playerRects[3] = streetAnimTable;
				playerPartOffsets[3] = streetAnimOffset;
				playerRects[4] = ringAnimTable;
				playerPartOffsets[4] = ringAnimOffset;
			} else {
				playerRects[3] = animTableD;
				playerPartOffsets[3] = animOffsetD;
				playerRects[4] = hitAnimTable;
				playerPartOffsets[4] = hitAnimOffset;
			}
		} else {
			switch (playerType) {
			case 6:
				playerAnim = loadAnimation("/rocky.anm", 30);
				playerRects[0] = animTableA;
				playerBodyOffsets = animOffsetA;
				playerRects[1] = animTableC;
				playerPartOffsets[1] = animOffsetC;
				playerRects[2] = animTableB;
				playerPartOffsets[2] = animOffsetB;
				playerRects[3] = animTableD;
				playerPartOffsets[3] = animOffsetD;
				playerRects[4] = hitAnimTable;
				playerPartOffsets[4] = hitAnimOffset;
				break;
			case 7:
				playerAnim = loadAnimation("/rocky.anm", 30);
				playerRects[0] = animTableA;
				playerBodyOffsets = animOffsetA;
				playerRects[1] = animTableC;
				playerPartOffsets[1] = animOffsetC;
				playerRects[2] = gymAnimTable;
				playerPartOffsets[2] = gymAnimOffset;
				playerRects[3] = animTableD;
				playerPartOffsets[3] = animOffsetD;
				playerRects[4] = hitAnimTable;
				playerPartOffsets[4] = hitAnimOffset;
				break;
			case 8:
				playerAnim = loadAnimation("/club.anm", 30);
				playerRects[0] = clubAnimTableA;
				playerBodyOffsets = clubAnimOffsetA;
				playerRects[1] = clubAnimTableC;
				playerPartOffsets[1] = clubAnimOffsetC;
				playerRects[2] = clubAnimTableB;
				playerPartOffsets[2] = clubAnimOffsetB;
				playerRects[3] = clubAnimTableD;
				playerPartOffsets[3] = clubAnimOffsetD;
				playerRects[4] = hitAnimTable;
				playerPartOffsets[4] = hitAnimOffset;
				break;
			case 9:
				playerAnim = loadAnimation("/club.anm", 30);
				playerRects[0] = clubAnimTableA;
				playerBodyOffsets = clubAnimOffsetA;
				playerRects[1] = clubAnimTableC;
				playerPartOffsets[1] = clubAnimOffsetC;
				playerRects[2] = clubAnimTableE;
				playerPartOffsets[2] = clubAnimOffsetE;
				playerRects[3] = clubAnimTableD;
				playerPartOffsets[3] = clubAnimOffsetD;
				playerRects[4] = hitAnimTable;
				playerPartOffsets[4] = hitAnimOffset;
				break;
			case 10:
				playerAnim = loadAnimation("/rocky.anm", 30);
				playerRects[0] = animTableA;
				playerBodyOffsets = animOffsetA;
				playerRects[1] = animTableC;
				playerPartOffsets[1] = animOffsetC;
				playerRects[2] = lowAnimTable;
				playerPartOffsets[2] = lowAnimOffset;
				playerRects[3] = animTableD;
				playerPartOffsets[3] = animOffsetD;
				playerRects[4] = hitAnimTable;
				playerPartOffsets[4] = hitAnimOffset;
				break;
			default:
				playerAnim = loadAnimation("/rocky.anm", 30);
				playerRects[0] = animTableA;
				playerBodyOffsets = animOffsetA;
				playerRects[1] = animTableC;
				playerPartOffsets[1] = animOffsetC;
				playerRects[2] = animTableB;
				playerPartOffsets[2] = animOffsetB;
				playerRects[3] = streetAnimTable;
				playerPartOffsets[3] = streetAnimOffset;
				playerRects[4] = ringAnimTable;
				playerPartOffsets[4] = ringAnimOffset;
				break;
			}
		}

		for (int i = 0; i < 3; i++) {
			playerCounters[i] = 0;
		}

		// Starts idle. The offset of 90 is replaced once updatePlayerAnim runs.
		setMove(24, true);
		playerAnimIndex = 0;
		playerAnimFrame = 0;
		playerStunTime = 0;
		playerOffsetX = 90;
	}

	/** Sets up the opponent of the given level. */
	private void loadFighter(int level)
	{
		// Health is 100 + stamina. Damage for the three hit strengths is 3 + power / 20, 4 + power
		// / 20 and 6 + power / 10.
		opponentLevel = level;
		int power = opponentAbilities[level][2];
		int stamina = opponentAbilities[level][1];
		// Training from world 2 on removes a quarter of each value. Level 2's power 80 and stamina
		// 75 become 60 and 57, giving damage 6, 7 and 12 and health 157.
		if (trainingMode && Rocky.worldIndex >= 2) {
			power -= power / 4;
			stamina -= stamina / 4;
		}

		opponentDamageDealt = 0;
		opponentHealth = 100 + stamina;
		opponentMaxHealth = 100 + stamina;
		opponentDamageLight = 3 + power / 20;
		opponentDamageHeavy = 6 + power / 10;
		opponentDamageMedium = 4 + power / 20;
		opponentFrame = new byte[30][5];
		switch (opponentType) {
		case 0:
			opponentAnim = loadAnimation("/rocky.anm", 30);
			opponentRects[0] = animTableA;
			opponentBodyOffsets = animOffsetA;
			opponentRects[1] = animTableC;
			opponentPartOffsets[1] = animOffsetC;
			opponentRects[2] = gymAnimTable;
			opponentPartOffsets[2] = gymAnimOffset;
			opponentRects[3] = animTableD;
			opponentPartOffsets[3] = animOffsetD;
			opponentRects[4] = hitAnimTable;
			opponentPartOffsets[4] = hitAnimOffset;
			break;
		case 1:
			opponentAnim = loadAnimation("/club.anm", 30);
			opponentRects[0] = clubAnimTableA;
			opponentBodyOffsets = clubAnimOffsetA;
			opponentRects[1] = clubAnimTableC;
			opponentPartOffsets[1] = clubAnimOffsetC;
			opponentRects[2] = clubAnimTableB;
			opponentPartOffsets[2] = clubAnimOffsetB;
			opponentRects[3] = clubAnimTableD;
			opponentPartOffsets[3] = clubAnimOffsetD;
			opponentRects[4] = hitAnimTable;
			opponentPartOffsets[4] = hitAnimOffset;
			break;
		case 2:
			opponentAnim = loadAnimation("/club.anm", 30);
			opponentRects[0] = clubAnimTableA;
			opponentBodyOffsets = clubAnimOffsetA;
			opponentRects[1] = clubAnimTableC;
			opponentPartOffsets[1] = clubAnimOffsetC;
			opponentRects[2] = clubAnimTableE;
			opponentPartOffsets[2] = clubAnimOffsetE;
			opponentRects[3] = clubAnimTableD;
			opponentPartOffsets[3] = clubAnimOffsetD;
			opponentRects[4] = hitAnimTable;
			opponentPartOffsets[4] = hitAnimOffset;
			break;
		case 3:
			opponentAnim = loadAnimation("/rocky.anm", 30);
			opponentRects[0] = animTableA;
			opponentBodyOffsets = animOffsetA;
			opponentRects[1] = animTableC;
			opponentPartOffsets[1] = animOffsetC;
			opponentRects[2] = lowAnimTable;
			opponentPartOffsets[2] = lowAnimOffset;
			opponentRects[3] = streetAnimTable;
			opponentPartOffsets[3] = streetAnimOffset;
			opponentRects[4] = hitAnimTable;
			opponentPartOffsets[4] = hitAnimOffset;
			break;
		case 4:
			opponentAnim = loadAnimation("/rocky.anm", 30);
			opponentRects[0] = animTableA;
			opponentBodyOffsets = animOffsetA;
			opponentRects[1] = animTableC;
			opponentPartOffsets[1] = animOffsetC;
			if (Rocky.worldIndex >= 12) {
				opponentRects[2] = lowAnimTable;
				opponentPartOffsets[2] = lowAnimOffset;
			} else {
				opponentRects[2] = animTableB;
				opponentPartOffsets[2] = animOffsetB;
			}
			opponentRects[3] = animTableD;
			opponentPartOffsets[3] = animOffsetD;
			opponentRects[4] = hitAnimTable;
			opponentPartOffsets[4] = hitAnimOffset;
			break;
		case 5:
			opponentAnim = loadAnimation("/rocky.anm", 30);
			opponentRects[0] = animTableA;
			opponentBodyOffsets = animOffsetA;
			opponentRects[1] = animTableC;
			opponentPartOffsets[1] = animOffsetC;
			opponentRects[2] = gymAnimTable;
			opponentPartOffsets[2] = gymAnimOffset;
			opponentRects[3] = animTableD;
			opponentPartOffsets[3] = animOffsetD;
			opponentRects[4] = hitAnimTable;
			opponentPartOffsets[4] = hitAnimOffset;
			break;
		default:
			opponentAnim = loadAnimation("/rocky.anm", 30);
			opponentRects[0] = animTableA;
			opponentBodyOffsets = animOffsetA;
			opponentRects[1] = animTableC;
			opponentPartOffsets[1] = animOffsetC;
			opponentRects[2] = animTableB;
			opponentPartOffsets[2] = animOffsetB;
			opponentRects[3] = animTableD;
			opponentPartOffsets[3] = animOffsetD;
			opponentRects[4] = hitAnimTable;
			opponentPartOffsets[4] = hitAnimOffset;
			break;
		}
		// Idle duration range in 125 ms units.
		opponentIdleMin = fighterStats[level][17];
		opponentIdleMax = fighterStats[level][18];
		setMove(24, false);
		opponentAnimIndex = 0;
		opponentAnimFrame = 0;
		opponentStunTime = 0;
		// Plans the first attacks. The queue reads attackMeter and playerHealth, so loadAnimations
		// must already have run.
		buildAttackQueue();
		opponentOffsetX = -90;
	}

	/**
	 * Drops the part images and the decoded animation data so they can be collected, then requests
	 * a collection.
	 */
	private void freeAnimations()
	{
		for (int i = 0; i < 5; i++) {
			playerParts[i] = null;
			if (versusMode && (opponentType == 1 || opponentType == 2) && (playerType == 8 || playerType == 9) && i == 0) {
				opponentParts[i] = null;
			} else {
				opponentParts[i] = null;
			}
		}

		if (opponentFrame != null) {
			for (int i = 0; i < 30; i++) {
				opponentFrame[i] = null;
			}
		}
		opponentFrame = (byte[][]) null;
		if (opponentAnim != null) {
			for (int i = 0; i < 30; i++) {
				opponentAnim[i] = null;
			}
		}
		opponentAnim = (byte[][]) null;
		if (playerFrame != null) {
			for (int i = 0; i < 30; i++) {
				playerFrame[i] = null;
			}
		}
		playerFrame = (byte[][]) null;
		if (playerAnim != null) {
			for (int i = 0; i < 30; i++) {
				playerAnim[i] = null;
			}
		}
		playerAnim = (byte[][]) null;
		System.gc();
	}

	/** Loads one group of images per call while the loading screen runs. */
	private void loadPendingImages()
	{
		// Steps alternate between player and opponent parts in slot order 3, 0, 1, 2, 4, then load
		// the background, text, bell, bars, clock, flash and sweat images. Each step skips images
		// already loaded and advances the progress bar once.
		switch (Rocky.loadStep) {
		case 0:
			if (playerParts[3] == null) {
				// Career world 5 swaps the player's slot 3 palette; step 4 does the same for slot
				// 1 in worlds 1 and 5.
				if (Rocky.worldIndex == 5 && !trainingMode && !versusMode) {
					playerParts[3] = Rocky.loadPalettedImage(partFilesByFighter[playerType][2], "r_arm2.act");
				} else if (0 != partFilesByFighter[playerType][3].compareTo("")) {
					playerParts[3] = Rocky.loadPalettedImage(partFilesByFighter[playerType][2], partFilesByFighter[playerType][3]);
				} else {
					playerParts[3] = Rocky.loadImage(partFilesByFighter[playerType][2]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 1:
			if (opponentParts[3] == null) {
				if (0 != partFilesByStyle[opponentType][3].compareTo("")) {
					opponentParts[3] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][2], partFilesByStyle[opponentType][3]);
				} else {
					opponentParts[3] = Rocky.loadImage(partFilesByStyle[opponentType][2]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 2:
			if (playerParts[0] == null) {
				if (0 != partFilesByFighter[playerType][1].compareTo("")) {
					playerParts[0] = Rocky.loadPalettedImage(partFilesByFighter[playerType][0], partFilesByFighter[playerType][1]);
				} else {
					playerParts[0] = Rocky.loadImage(partFilesByFighter[playerType][0]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 3:
			if (opponentParts[0] == null) {
				if (0 != partFilesByStyle[opponentType][1].compareTo("")) {
					if (versusMode && (opponentType == 1 || opponentType == 2) && (playerType == 8 || playerType == 9)) {
						opponentParts[0] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][0], partFilesByStyle[opponentType][1]);
					} else {
						opponentParts[0] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][0], partFilesByStyle[opponentType][1]);
					}
				} else {
					opponentParts[0] = Rocky.loadImage(partFilesByStyle[opponentType][0]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 4:
			if (playerParts[1] == null) {
				if (Rocky.worldIndex == 1 && !trainingMode && !versusMode) {
					playerParts[1] = Rocky.loadPalettedImage(partFilesByFighter[playerType][4], "r_tleg.act");
				} else if (Rocky.worldIndex == 5 && !trainingMode && !versusMode) {
					playerParts[1] = Rocky.loadPalettedImage(partFilesByFighter[playerType][4], "r_leg2.act");
				} else if (0 != partFilesByFighter[playerType][5].compareTo("")) {
					playerParts[1] = Rocky.loadPalettedImage(partFilesByFighter[playerType][4], partFilesByFighter[playerType][5]);
				} else {
					playerParts[1] = Rocky.loadImage(partFilesByFighter[playerType][4]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 5:
			if (opponentParts[1] == null) {
				if (Rocky.worldIndex == 3 && !trainingMode && !versusMode) {
					opponentParts[1] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][4], "a_tleg.act");
				} else if (Rocky.worldIndex == 5 && !trainingMode && !versusMode) {
					opponentParts[1] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][4], "c_bleg2.act");
				} else if (0 != partFilesByStyle[opponentType][5].compareTo("")) {
					opponentParts[1] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][4], partFilesByStyle[opponentType][5]);
				} else {
					opponentParts[1] = Rocky.loadImage(partFilesByStyle[opponentType][4]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 6:
			if (playerParts[2] == null) {
				if (0 != partFilesByFighter[playerType][7].compareTo("")) {
					playerParts[2] = Rocky.loadPalettedImage(partFilesByFighter[playerType][6], partFilesByFighter[playerType][7]);
				} else {
					playerParts[2] = Rocky.loadImage(partFilesByFighter[playerType][6]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 7:
			if (opponentParts[2] == null) {
				// Opponent type 4 from world 12 on takes the slot 2 image of style row 3, matching
				// the low tables chosen in loadFighter.
				if (opponentType == 4 && Rocky.worldIndex >= 12) {
					opponentParts[2] = Rocky.loadImage(partFilesByStyle[3][6]);
				} else if (0 != partFilesByStyle[opponentType][7].compareTo("")) {
					opponentParts[2] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][6], partFilesByStyle[opponentType][7]);
				} else {
					opponentParts[2] = Rocky.loadImage(partFilesByStyle[opponentType][6]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 8:
			// Slot 4 is optional: an empty image name leaves it null.
			if (playerParts[4] == null && 0 != partFilesByFighter[playerType][8].compareTo("")) {
				if (0 != partFilesByFighter[playerType][9].compareTo("")) {
					playerParts[4] = Rocky.loadPalettedImage(partFilesByFighter[playerType][8], partFilesByFighter[playerType][9]);
				} else {
					playerParts[4] = Rocky.loadImage(partFilesByFighter[playerType][8]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 9:
			if (opponentParts[4] == null && 0 != partFilesByStyle[opponentType][8].compareTo("")) {
				if (0 != partFilesByStyle[opponentType][9].compareTo("")) {
					opponentParts[4] = Rocky.loadPalettedImage(partFilesByStyle[opponentType][8], partFilesByStyle[opponentType][9]);
				} else {
					opponentParts[4] = Rocky.loadImage(partFilesByStyle[opponentType][8]);
				}
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 10:
			if (imgBg == null) {
				if (trainingMode) {
					imgBg = Rocky.loadImage("gym.png");
				} else if (opponentType == 3) {
					imgBg = Rocky.loadImage("street.png");
				} else if (versusMode) {
					imgBg = Rocky.loadPalettedImage("ring.png", actFileNames[0]);
				} else {
					// Career rings take their palette from actFileNames by world pair.
					imgBg = Rocky.loadPalettedImage("ring.png", actFileNames[Rocky.worldIndex / 2]);
				}
				imgFlags = Rocky.loadImage("flags.png");
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 11:
			font = Widget.getFont(0xffffff, false);
			if (imgText == null) {
				imgText = Rocky.loadImage("Text.png");
			}
			if (imgSparLights == null && (trainingMode || Rocky.worldIndex == 13 && !versusMode)) {
				imgSparLights = Rocky.loadImage("sparlgt.png");
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 12:
			if (imgBell == null) {
				imgBell = Rocky.loadImage("bell.png");
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 13:
			if (imgLifeBars == null) {
				imgLifeBars = Rocky.loadImage("lifebars.png");
				imgSubBars = Rocky.loadImage("subbars.png");
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 14:
			Rocky.gameCanvas.advanceProgress();
			return;
		case 15:
			if (imgClock == null) {
				imgClock = Rocky.loadImage("CLOCK_FT.png");
				imgNames = Rocky.loadImage("NAME_FT.png");
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 16:
			Rocky.gameCanvas.advanceProgress();
			return;
		case 17:
			if (imgFlash == null) {
				imgFlash = Rocky.loadImage("cflash.png");
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 18:
			if (imgSweat == null) {
				imgSweat = Rocky.loadImage("SWEAT.png");
			}
			Rocky.gameCanvas.advanceProgress();
			return;
		case 19:
			Rocky.gameCanvas.advanceProgress();
			return;
		// Step 20 does no work and does not advance the progress bar.
		case 20:
			return;
		// Past the last step, loading ends: loadStep -1 stops this method being called and the
		// round is reset. Training and career bouts then play a transition, while versus starts at
		// once.
		default:
			Rocky.gameCanvas.frameCounter = 0;
			Rocky.loadStep = -1;
			resetRound();
			paused = true;
			if (trainingMode) {
				Rocky.sceneIndex = Rocky.worldIndex;
				Rocky.transition = new TransitionScreen(0 + Rocky.sceneIndex, this);
				return;
			}
			if (versusMode) {
				paused = false;
				return;
			}
			Rocky.sceneIndex = (byte) (Rocky.worldIndex / 2);
			Rocky.transition = new TransitionScreen(14 + Rocky.sceneIndex, this);
			return;
		}
	}

	/**
	 * Clears every image reference, then the part images and animation data through
	 * freeAnimations.
	 */
	public final void dropImages()
	{
		imgClock = null;
		imgNames = null;
		imgLifeBars = null;
		imgSubBars = null;
		imgSweat = null;
		imgBell = null;
		imgFlash = null;
		imgBg = null;
		imgFlags = null;
		imgText = null;
		imgSparLights = null;
		freeAnimations();
	}
	
	/**
	 * Paints the tiled arena scrolled by balance, the flags in ring bouts and any crowd flashes.
	 * originX is -128 - 3 × balance, so at balance 0 map column 8 sits at screen x 0, and balance
	 * 10 shifts the map 30 px further left.
	 */
	private void drawBackground(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 208);
		if (imgBg == null) {
			return;
		}
		int originX = -128 - balance * 3;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 27; col++) {
				byte tile;
				if (trainingMode) {
					tile = spriteIdsGym[row][col];
				} else if (opponentType == 3) {
					tile = spriteIdsStreet[row][col];
				} else {
					tile = spriteIdsNormal[row][col];
				}
				int x = originX + 16 * col;
				int y = 40 + 16 * row;
				// The ring sheet is 16 tiles wide and the gym and street sheets are 15, so the
				// tile number splits into column and row by that width.
				int srcX = tile % (!trainingMode && opponentType != 3 ? 16 : 15) * 16;
				int srcY = tile / (!trainingMode && opponentType != 3 ? 16 : 15) * 16;
				// Clips to the 16 px cell and offsets the whole sheet so only the wanted tile
				// shows. Most sprite draws in this class use the same clip-and-offset pattern.
				g.setClip(0, 0, 176, 208);
				g.clipRect(x, y, 16, 16);
				g.drawImage(imgBg, x - srcX, y - srcY, 0);
			}
		}

		// Flags scroll with the map at originX + 100 and originX + 270. The left flag uses strip 1
		// for opponentType 2 and strip 0 otherwise; the right flag uses strip 2, or strip 1 for
		// opponentType 2.
		if (!trainingMode && opponentType != 3) {
			int srcY = 0;
			int flagX = originX;
			int width = imgFlags.getWidth();
			int height = imgFlags.getHeight() / 3;
			if (opponentType == 2) {
				srcY = height;
			}
			flagX += 100;
			g.setClip(0, 0, 176, 208);
			g.clipRect(flagX, 50, width, height);
			g.drawImage(imgFlags, flagX - 0, 50 - srcY, 0);
			int rightFlagX = originX + 270;
			if (opponentType != 2) {
				srcY = height * 2;
			}
			g.setClip(0, 0, 176, 208);
			g.clipRect(rightFlagX, 50, width, height);
			g.drawImage(imgFlags, rightFlagX - 0, 50 - srcY, 0);
		}

		// Flashes whose frame is still negative have not started and are skipped. The rest are
		// drawn 50 px below their stored y.
		if (flashesActive && !trainingMode && opponentType != 3) {
			for (int i = 0; i < flashCount; i++) {
				if (flashFrames[i] >= 0) {
					int frame = shadowIndex[0][flashFrames[i]];
					int x = flashX[i] - shadowOffsets[frame][0];
					int y = 50 + flashY[i] - shadowOffsets[frame][1];
					int srcX = shadowRects[frame][0];
					int srcY = shadowRects[frame][1];
					int width = shadowRects[frame][2];
					int height = shadowRects[frame][3];
					g.setClip(0, 0, 176, 208);
					g.clipRect(x, y, width, height);
					g.drawImage(imgFlash, x - srcX, y - srcY, 0);
				}
			}
		}
	}

	/** Draws the sweat splash on the fighter's head. */
	private void drawEffects(Graphics g) {
		if (imgSweat == null) {
			return;
		}
		// sweatFrame is reset in onCallback when the sequence hits -1, before sweatEffect is
		// cleared.
		int sprite = frameSeqs[sweatEffect][sweatFrame];
		int srcX = spriteRects[sprite][0];
		int srcY = spriteRects[sprite][1];
		int width = spriteRects[sprite][2];
		int height = spriteRects[sprite][3];
		int x;
		int y;
		// Places the sprite on the head: the body's slot 2 attach point ([4], [5]), minus half the
		// head sprite's size, plus the fighter's offset and the sweat width. The player side
		// mirrors the x anchor from 124.
		if (!sweatOnPlayer) {
			byte body = opponentFrame[0][0];
			byte head = opponentFrame[2][0];
			x = 52 + opponentBodyOffsets[body][4] - opponentRects[2][head][2] / 2 + opponentOffsetX + width;
			y = 160 + opponentBodyOffsets[body][5] - opponentRects[2][head][3] / 2 + opponentOffsetY;
		} else {
			byte body = playerFrame[0][0];
			byte head = playerFrame[2][0];
			x = 124 - playerBodyOffsets[body][4] - playerRects[2][head][2] / 2 + playerOffsetX + width;
			y = 160 + playerBodyOffsets[body][5] - playerRects[2][head][3] / 2 + playerOffsetY;
		}
		x -= spriteOffsets[sprite][0];
		y -= spriteOffsets[sprite][1];
		g.setClip(0, 0, 176, 208);
		g.clipRect(x, y, width, height);
		g.drawImage(imgSweat, x - srcX, y - srcY, 0);
	}

	/**
	 * While paused with no transition, nothing is drawn. With a transition, only the background
	 * and the black strip are drawn. Otherwise the order is background, player, opponent, sweat,
	 * then the HUD strip and texts, and drawn is cleared so onCallback may run the next update. An
	 * exception from any step ends that paint early without error.
	 */
	public final void paint(Graphics g)
	{
		try {
			if (paused && Rocky.transition == null) {
				return;
			}

			if (paused && Rocky.transition != null) {
				drawBackground(g);
				g.setClip(0, 0, 176, 208);
				g.setColor(0);
				// 0x00a8 is 168: the strip from there down to 208 holds the scrolling message and
				// the prompt.
				g.fillRect(0, 0x00a8, 176, 40);
				return;
			}

			g.setClip(0, 0, 176, 208);
			drawBackground(g);
			drawPlayer(g);
			drawOpponent(g);
			if (sweatEffect != -1) {
				drawEffects(g);
			}
			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0xA8, 176, 40);
			drawHud(g);
			drawTimer(g);
			drawCounter(g);
			drawMessageText(g);
			if (showPrompt) {
				drawPrompt(g);
			}
			drawn = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the opponent's current frame in layer order. For each layer from 0 up to the entry's
	 * highest layer, every part whose layer byte matches is drawn, so later layers cover earlier
	 * ones. The body is placed by its own anchor. Other parts add the body sprite's attach point
	 * for their slot and subtract their own anchor. Every part adds dx and opponentOffsetX, but
	 * only non-body parts add dy.
	 */
	private void drawOpponent(Graphics g) {
		int layers = frameDuration(opponentAnim, opponentAnimIndex);
		int bodyParts = frameCount(opponentAnim, opponentAnimIndex);
		fillFrame(opponentAnim, opponentAnimIndex, opponentAnimFrame, opponentFrame);
		int baseX = 52 + bodyOffsetX[opponentType];

		for (int layer = 0; layer <= layers; layer++) {
			for (int part = 0; part < bodyParts; part++) {
				if (opponentFrame[part][1] == layer) {
					byte body = opponentFrame[0][0];
					byte sprite = opponentFrame[part][0];
					// Sprite -1 hides the part in this frame, and an unloaded slot is skipped.
					if (opponentParts[part] != null && sprite != -1) {
						byte dx = opponentFrame[part][2];
						byte dy = opponentFrame[part][3];
						int srcX = opponentRects[part][sprite][0];
						int srcY = opponentRects[part][sprite][1];
						int width = opponentRects[part][sprite][2];
						int height = opponentRects[part][sprite][3];
						int x;
						int y;
						if (part == 0) {
							x = baseX - opponentBodyOffsets[sprite][0] + opponentOffsetX + dx;
							y = 160 - opponentBodyOffsets[sprite][1] + opponentOffsetY;
						} else {
							x = baseX + opponentBodyOffsets[body][part * 2 + 0] - opponentPartOffsets[part][sprite][0] + dx + opponentOffsetX;
							y = 160 + opponentBodyOffsets[body][part * 2 + 1] - opponentPartOffsets[part][sprite][1] + dy + opponentOffsetY;
						}
						g.setClip(0, 0, 176, 208);
						g.clipRect(x, y, width, height);
						g.drawImage(opponentParts[part], x - srcX, y - srcY, 0);
					}
				}
			}
		}
	}

	/** Draws the player mirrored on the right side. */
	private void drawPlayer(Graphics g)
	{
		int layers = frameDuration(playerAnim, playerAnimIndex);
		int bodyParts = frameCount(playerAnim, playerAnimIndex);
		fillFrame(playerAnim, playerAnimIndex, playerAnimFrame, playerFrame);
		// Positions are mirrored by subtracting the anchors from the base x instead of adding
		// them.
		int baseX = 124 - legOffsetY[playerType];

		for (int layer = 0; layer <= layers; layer++) {
			for (int part = 0; part < bodyParts; part++) {
				if (playerFrame[part][1] == layer) {
					byte body = playerFrame[0][0];
					byte sprite = playerFrame[part][0];
					if (playerParts[part] != null && sprite != -1) {
						byte dx = playerFrame[part][2];
						byte dy = playerFrame[part][3];
						// The sheet is drawn flipped with the Nokia DirectGraphics FLIP_HORIZONTAL
						// value 8192, so the source x is measured from the image's right edge. A
						// 30 px rect at x 10 in a 100 px sheet starts at 60.
						int srcX = playerParts[part].getWidth() - playerRects[part][sprite][2] - playerRects[part][sprite][0];
						int srcY = playerRects[part][sprite][1];
						int width = playerRects[part][sprite][2];
						int height = playerRects[part][sprite][3];
						int x;
						int y;
						if (part == 0) {
							// Mirrored body: the anchor counts from the sprite's right side, so x
							// = base - (width - anchorX).
							x = baseX - (width - playerBodyOffsets[sprite][0]) + playerOffsetX + dx;
							y = 160 - playerBodyOffsets[sprite][1] + playerOffsetY;
						} else {
							x = baseX - playerBodyOffsets[body][part * 2 + 0] - (width - playerPartOffsets[part][sprite][0]) + dx + playerOffsetX;
							y = 160 + playerBodyOffsets[body][part * 2 + 1] - playerPartOffsets[part][sprite][1] + dy + playerOffsetY;
						}
						g.setClip(0, 0, 176, 208);
						g.clipRect(x, y, width, height);
						DirectGraphics directGraphics;
						(directGraphics = DirectUtils.getDirectGraphics(g)).drawImage(playerParts[part], x - srcX, y - srcY, 0, 8192);
					}
				}
			}
		}
	}

	// HUD
	private void drawHud(Graphics g)
	{
		// Opponent name plate: type + 1 picks the row; type 5 uses row 1, and type 6 or higher
		// uses row 0.
		int nameIndex = opponentType + 1;
		if (nameIndex == 6) {
			nameIndex = 1;
		} else if (nameIndex > 6) {
			nameIndex = 0;
		}
		int srcX = timerRects[nameIndex][0];
		int srcY = timerRects[nameIndex][1];
		int width = timerRects[nameIndex][2];
		int height = timerRects[nameIndex][3];
		if (imgNames == null) {
			return;
		}
		g.setClip(0, 0, 176, 208);
		g.clipRect(32, 5, width, height);
		g.drawImage(imgNames, 32 - srcX, 5 - srcY, 0);

		// Player name plate: playerType - 6 picks the row, and values outside 0 to 4 use row 0, so
		// type 8 shows row 2.
		int playerName = playerType - 6;
		if (playerName < 0) {
			playerName = 0;
		} else if (playerName >= 5) {
			playerName = 0;
		}
		int playerSrcX = timerRects[playerName][0];
		int playerSrcY = timerRects[playerName][1];
		int playerWidth = timerRects[playerName][2];
		int playerHeight = timerRects[playerName][3];
		int playerNameX = 176 - playerWidth - 4 - 28;
		g.setClip(0, 0, 176, 208);
		g.clipRect(playerNameX, 5, playerWidth, playerHeight);
		g.drawImage(imgNames, playerNameX - playerSrcX, 5 - playerSrcY, 0);

		if (imgSubBars == null) {
			return;
		}
		// The meter sheet has four equal strips: 3 is the empty back, 2 the normal fill, and 0 to
		// 2 by flickerPhase when the meter is full. The left meter grows leftward from x 83:
		// attackMeter 50 on a 40 px sheet fills 20 px at x 63, taken from the sheet's right half.
		int barWidth = imgSubBars.getWidth();
		int barHeight = imgSubBars.getHeight() / 4;
		int backSrcY = barHeight * 3;
		int barX = 83 - barWidth;
		g.setClip(0, 0, 176, 208);
		g.clipRect(barX, 20, barWidth, barHeight);
		g.drawImage(imgSubBars, barX - 0, 20 - backSrcY, 0);
		int fillSrcX = barWidth - barWidth * attackMeter / 100;
		int fillSrcY;
		if (attackMeter >= 100) {
			fillSrcY = barHeight * flickerPhase;
		} else {
			fillSrcY = barHeight * 2;
		}
		int fillWidth = barWidth * attackMeter / 100;
		int fillX = 83 - fillWidth;
		g.setClip(0, 0, 176, 208);
		g.clipRect(fillX, 20, fillWidth, barHeight);
		g.drawImage(imgSubBars, fillX - fillSrcX, 20 - fillSrcY, 0);

		// The right meter is the flipped sheet at x 93, clipped to guardMeter percent of its
		// width, so it grows rightward.
		int rightWidth = imgSubBars.getWidth();
		int rightHeight = imgSubBars.getHeight() / 4;
		int rightBackSrcY = rightHeight * 3;
		g.setClip(0, 0, 176, 208);
		g.clipRect(93, 20, rightWidth, rightHeight);
		DirectGraphics directGraphics;
		(directGraphics = DirectUtils.getDirectGraphics(g)).drawImage(imgSubBars, 93, 20 - rightBackSrcY, 0, 8192);
		int rightFillWidth = rightWidth * guardMeter / 100;
		int rightFillSrcY;
		if (guardMeter >= 100) {
			rightFillSrcY = rightHeight * flickerPhase;
		} else {
			rightFillSrcY = rightHeight * 2;
		}
		g.setClip(0, 0, 176, 208);
		g.clipRect(93, 20, rightFillWidth, rightHeight);
		directGraphics.drawImage(imgSubBars, 93, 20 - rightFillSrcY, 0, 8192);

		if (imgLifeBars == null) {
			return;
		}
		// Life bars are 52 px wide. The empty bar is sheet row y 11 (drawn at y 3 so that it lands
		// at 14), and the full bar is row 0. Opponent health 70 of 175 fills 52 × 70 / 175 = 20 px
		// at the right end.
		int lifeX = 83 - imgLifeBars.getWidth();
		g.setClip(0, 0, 176, 208);
		g.clipRect(lifeX, 14, 52, 11);
		g.drawImage(imgLifeBars, lifeX - 0, 3, 0);
		// At 20 percent health or below, the fill is drawn only on alternate paints, because the
		// blink flag flips on every paint.
		if (opponentHealth > opponentMaxHealth * 20 / 100 || opponentBarBlink) {
			int emptyWidth = 52 - 52 * opponentHealth / opponentMaxHealth;
			int fullWidth = 52 * opponentHealth / opponentMaxHealth;
			int x = emptyWidth + lifeX;
			g.setClip(0, 0, 176, 208);
			g.clipRect(x, 14, fullWidth, 11);
			g.drawImage(imgLifeBars, x - emptyWidth, 14, 0);
		}
		opponentBarBlink = !opponentBarBlink;
		g.setClip(0, 0, 176, 208);
		g.clipRect(93, 14, 52, 11);
		directGraphics.drawImage(imgLifeBars, 93, 3, 0, 8192);
		if (playerHealth > playerMaxHealth * 20 / 100 || playerBarBlink) {
			int fullWidth = 52 * playerHealth / playerMaxHealth;
			g.setClip(0, 0, 176, 208);
			g.clipRect(93, 14, fullWidth, 11);
			directGraphics.drawImage(imgLifeBars, 93, 14, 0, 8192);
		}
		playerBarBlink = !playerBarBlink;

		// Sparring shows three knockdown lights per side; a light is lit while that side's
		// knockdown count exceeds its index.
		if (trainingMode || Rocky.worldIndex == 13 && !versusMode) {
			if (imgSparLights == null) {
				return;
			}
			int lightWidth = imgSparLights.getWidth() / 2;
			int lightHeight = imgSparLights.getHeight();
			int lightY = 13 + imgLifeBars.getHeight() / 2;
			for (int i = 0; i < 3; i++) {
				int leftSrcX;
				if (playerKnockdowns > i) {
					leftSrcX = lightWidth;
				} else {
					leftSrcX = 0;
				}
				int leftX = 74 - lightWidth * i;
				g.setClip(0, 0, 176, 208);
				g.clipRect(leftX, lightY, lightWidth, lightHeight);
				g.drawImage(imgSparLights, leftX - leftSrcX, lightY - 0, 0);
				int rightSrcX;
				if (opponentKnockdowns > i) {
					rightSrcX = lightWidth;
				} else {
					rightSrcX = 0;
				}
				int rightX = 102 + lightWidth * i - lightWidth;
				g.setClip(0, 0, 176, 208);
				g.clipRect(rightX, lightY, lightWidth, lightHeight);
				g.drawImage(imgSparLights, rightX - rightSrcX, lightY - 0, 0);
			}
		}

		// comboStep keeps growing each tick. Running past the sequence, or onto -1, returns the
		// bell to row 0.
		try {
			int bellFrame;
			try {
				bellFrame = hudSeq[comboPhase][comboStep];
			} catch (Exception e) {
				comboStep = 0;
				comboPhase = 0;
				bellFrame = hudSeq[comboPhase][comboStep];
			}
			if (bellFrame == -1) {
				comboPhase = 0;
				comboStep = 0;
				bellFrame = hudSeq[comboPhase][comboStep];
			}
			int bellSrcX = hudRects[bellFrame][0];
			int bellSrcY = hudRects[bellFrame][1];
			int bellWidth = hudRects[bellFrame][2];
			int bellHeight = hudRects[bellFrame][3];
			int bellX = 88 - (bellWidth >> 1);
			if (imgBell == null) {
				return;
			}
			g.setClip(0, 0, 176, 208);
			g.clipRect(bellX, 12, bellWidth, bellHeight);
			g.drawImage(imgBell, bellX - bellSrcX, 12 - bellSrcY, 0);
		} catch (Exception e) {
		}
	}

	// round labels, results and knockdown count
	private void drawCounter(Graphics g) {
		if (imgText == null) {
			return;
		}
		int srcX;
		int srcY;
		int width;
		int height;
		if (showRoundText) {
			// In the first 2000 ms of a career ring intro, the label and the round number are
			// drawn side by side. After that, or in other bouts, the single text 14 is drawn.
			if (introTimer <= 2000 && !trainingMode && !versusMode && Rocky.worldIndex != 13) {
				int labelIndex = counterIndex[16][0];
				int labelX = counterRects[labelIndex][0];
				int labelY = counterRects[labelIndex][1];
				int labelWidth = counterRects[labelIndex][2];
				int labelHeight = counterRects[labelIndex][3];
				int numberIndex = counterIndex[roundIndex][0];
				int numberX = counterRects[numberIndex][0];
				int numberY = counterRects[numberIndex][1];
				int numberWidth = counterRects[numberIndex][2];
				int numberHeight = counterRects[numberIndex][3];
				int x = 88 - (labelWidth >> 1) - (numberWidth >> 2) - 2;
				int y = 52 - (labelHeight >> 1) + 15;
				g.setClip(0, 0, 176, 208);
				g.clipRect(x, y, labelWidth, labelHeight);
				g.drawImage(imgText, x - labelX, y - labelY, 0);
				int numberPos = x + (labelWidth + 4);
				g.setClip(0, 0, 176, 208);
				g.clipRect(numberPos, y, numberWidth, numberHeight);
				g.drawImage(imgText, numberPos - numberX, y - numberY, 0);
				return;
			}
			int index = counterIndex[14][0];
			srcX = counterRects[index][0];
			srcY = counterRects[index][1];
			width = counterRects[index][2];
			height = counterRects[index][3];
		} else if (koTimer < 3000) {
			if (trainingMode || Rocky.worldIndex == 13 && !versusMode) {
				return;
			}
			int index = 0;
			switch (resultIndex) {
			case 0:
				index = counterIndex[11][0];
				break;
			case 1:
				index = counterIndex[10][0];
				break;
			case 2:
				index = counterIndex[12][0];
				break;
			case 3:
				index = counterIndex[13][0];
				break;
			default:
				break;
			}
			srcX = counterRects[index][0];
			srcY = counterRects[index][1];
			width = counterRects[index][2];
			height = counterRects[index][3];
		} else {
			// Otherwise, text shows only while a fighter is on the floor. In versus a downed
			// opponent gets text 12, since one knockdown ends the bout. Otherwise the count shows
			// in whole seconds, capped at 9, and 9 is drawn as two pieces centred together.
			if (playerMove != 35 && opponentMove != 35) {
				return;
			}
			if (trainingMode || Rocky.worldIndex == 13 && !versusMode) {
				return;
			}
			if (versusMode && opponentMove == 35) {
				int textX = counterRects[counterIndex[12][0]][0];
				int textY = counterRects[counterIndex[12][0]][1];
				int textWidth = counterRects[counterIndex[12][0]][2];
				int textHeight = counterRects[counterIndex[12][0]][3];
				int x = 88 - (textWidth >> 1);
				int y = 52 - (textHeight >> 1) + 15;
				g.setClip(0, 0, 176, 208);
				g.clipRect(x, y, textWidth, textHeight);
				g.drawImage(imgText, x - textX, y - textY, 0);
				return;
			}
			int seconds;
			if ((seconds = countTimer / 1000) > 9) {
				seconds = 9;
			}
			if (seconds == 9) {
				int totalWidth = counterRects[counterIndex[0][0]][2] + counterRects[counterIndex[9][0]][2];
				int firstX = counterRects[counterIndex[0][0]][0];
				int firstY = counterRects[counterIndex[0][0]][1];
				int firstWidth = counterRects[counterIndex[0][0]][2];
				int firstHeight = counterRects[counterIndex[0][0]][3];
				int x = 88 - (totalWidth >> 1);
				int y = 52 - (firstHeight >> 1) + 15;
				g.setClip(0, 0, 176, 208);
				g.clipRect(x, y, firstWidth, firstHeight);
				g.drawImage(imgText, x - firstX, y - firstY, 0);
				int secondPos = x + firstWidth;
				int secondX = counterRects[counterIndex[9][0]][0];
				int secondY = counterRects[counterIndex[9][0]][1];
				int secondWidth = counterRects[counterIndex[9][0]][2];
				int secondHeight = counterRects[counterIndex[9][0]][3];
				g.setClip(0, 0, 176, 208);
				g.clipRect(secondPos, y, secondWidth, secondHeight);
				g.drawImage(imgText, secondPos - secondX, y - secondY, 0);
				return;
			}
			int index = counterIndex[seconds][0];
			srcX = counterRects[index][0];
			srcY = counterRects[index][1];
			width = counterRects[index][2];
			height = counterRects[index][3];
		}
		// Single pieces are centred at x 88 with their middle at y 67.
		int x = 88 - (width >> 1);
		int y = 52 - (height >> 1) + 15;
		g.setClip(0, 0, 176, 208);
		g.clipRect(x, y, width, height);
		g.drawImage(imgText, x - srcX, y - srcY, 0);
	}

	/**
	 * Career ring bouts outside world 13 show minutes and seconds from roundTimer, centred by the
	 * summed glyph widths; 180000 ms shows 3:00. Other bouts draw a fixed piece of the clock
	 * sheet.
	 */
	private void drawTimer(Graphics g) {
		if (!trainingMode && !versusMode && Rocky.worldIndex != 13) {
			int seconds;
			if (!timeOut) {
				seconds = roundTimer / 1000;
			} else {
				seconds = 0;
			}
			int minutes = seconds / 60;
			int rest = seconds % 60;
			int tens = rest / 10;
			int ones = rest % 10;
			int x = (176 - (digitRects[minutes][2] + digitRects[10][2] + digitRects[tens][2] + digitRects[ones][2])) / 2;
			int y = 28;
			for (int i = 0; i < 4; i++) {
				int digit;
				switch (i) {
				case 0:
					digit = minutes;
					break;
				case 1:
					digit = 10;
					// The separator sits 1 px lower, and the digit after it moves back up.
					y++;
					break;
				case 2:
					digit = tens;
					y--;
					break;
				default:
					digit = ones;
					break;
				}
				int srcX = digitRects[digit][0];
				int srcY = digitRects[digit][1];
				int width = digitRects[digit][2];
				int height = digitRects[digit][3];
				g.setClip(0, 0, 176, 208);
				g.setClip(x, y, width, height);
				g.drawImage(imgClock, x - srcX, y - srcY, 0);
				x += width;
			}
			g.setClip(0, 0, 176, 208);
			return;
		}
		g.setClip(0, 0, 176, 208);
		g.setClip(83, 27, 11, 7);
		g.drawImage(imgClock, 83, -13, 0);
	}

	private void drawPrompt(Graphics g) {
		// Draws on four paints in a row and skips the fifth, which makes the prompt blink.
		if (promptFrames > 3) {
			promptFrames = 0;
			return;
		}
		g.setClip(0, 0, 176, 208);
		String text = Rocky.strings.get(559);
		font.drawString(g, 117, 192, text, -1, 0);
		promptFrames++;
	}

	private void showMessage(int id) {
		// While 557 is showing, only -1 or 556 can replace it. While 558 is showing, nothing
		// replaces it as long as the opponent is stunned. Passing -1 hides the message.
		if (messageId == 557 && id != -1 && id != 556) {
			return;
		}
		if (messageId == 558 && opponentStunned) {
			return;
		}
		messageId = id;
		messageX = 176;
	}

	/** Draws the scrolling message text. */
	private void drawMessageText(Graphics g) {
		if (messageId == -1) {
			return;
		}
		// Moves 10 px left per paint from its start at 176.
		messageX -= 10;
		g.setClip(0, 0, 176, 208);
		String text = Rocky.strings.get(messageId);
		font.drawString(g, messageX, 192, text, -1, 0);
	}

	private void handleInput(int move, boolean isPlayer)
	{
		// Accepted only while input is unlocked and the player is idle or on the ropes. Starting a
		// move from the ropes moves balance 4 back toward the centre.
		if (inputLocked) {
			return;
		}
		if (isPlayer) {
			if (playerMove != 24 && playerMove != 36) {
				return;
			}
			if (playerMove == 36) {
				balance -= 4;
			}
			if (move == 18 && isPlayer) {
				playerDodgeStep = 0;
			}
			// Punch moves start the cooldown that onCommand checks before the UP, DOWN and FIRE
			// keys act.
			if (move == 0 || move == 9 || move == 3 || move == 6) {
				playerCooldown = playerCooldownTime;
			}
			// Combo move 9 leaves jabCombo at 1, so the next combo needs two more landed jabs.
			if (move == 9) {
				jabCombo = 1;
			}
			setMove(move, true);
		}
	}

	// moves: 24 idle, 29 stunned, 30/31 knocked down, 35 on the floor, 36+ pinned on the ropes
	private void updatePlayer(int elapsed)
	{
		// Idle never times out here.
		if (playerMove == 24) {
			return;
		}
		// Move 21 runs before its timer is touched. It waits for the opponent's hitting phase and
		// switches to 22 for moves 1, 7, 10 and 16, or to 23 for 4 and 13. Otherwise it returns
		// without spending any of the timer.
		if (playerMove == 21) {
			if (opponentStarted && !playerStarted) {
				playerStarted = true;
			}
			if (opponentMove != 1 && opponentMove != 10 && opponentMove != 7 && opponentMove != 16) {
				if (opponentMove != 4 && opponentMove != 13) {
					return;
				}
				setMove(23, true);
			} else {
				setMove(22, true);
			}
			setAnimIndex(playerMove, -1);
			playerAnimFrame = 0;
		}
		// On the ropes, each tick rolls randomInt(1, 100) against escapePresses; with 10 presses,
		// rolls of 10 or less break out into move 0. Otherwise move 36 is set again, which
		// restarts its timer and turns hit reactions 37 and 38 back into 36.
		if (playerMove >= 36) {
			if (Rocky.randomInt(1, 100) <= escapePresses) {
				setMove(0, true);
				balance -= 4;
				recovering = true;
				return;
			}
			setMove(36, true);
			return;
		}
		playerMoveTimer -= elapsed;
		if (playerStunTime > 0) {
			playerStunTime -= elapsed;
		}
		if (playerMoveTimer > 0) {
			return;
		}
		// When a stun runs out as the move ends, the player regains 5 to 10 percent of max health
		// and returns to idle, unless floored or in block 23.
		if (playerStunned && playerStunTime <= 0) {
			playerStunTime = 0;
			playerStunned = false;
			if (playerMove != 30 && playerMove != 31 && playerMove != 23 && playerMove != 35) {
				playerHealth += Rocky.randomInt(playerMaxHealth * 5 / 100, playerMaxHealth * 10 / 100);
				if (playerHealth > playerMaxHealth) {
					playerHealth = playerMaxHealth;
				}
				setMove(24, true);
				return;
			}
		}
		// Blocks 22 and 23 end in idle.
		if (playerMove >= 22 && playerMove <= 23) {
			setMove(24, true);
			return;
		}
		// Moves 24 to 29 end in idle; setMove keeps a stunned player in 29.
		if (playerMove >= 24 && playerMove < 30) {
			setMove(24, true);
		} else if (playerMove != 30 && playerMove != 31) {
			// End of the floor time. If onKnockout already ran, the opponent plays 33 and the KO
			// timer starts; otherwise the player gets up with 32.
			if (playerMove == 35) {
				if (knockedOut) {
					setMove(33, false);
					koTimer = 0;
					koPending = true;
					playerMoveTimer = 10000;
					return;
				}
				setMove(32, true);
				clearFlashes();
			} else if (playerMove == 32) {
				inputLocked = false;
				setMove(24, true);
			} else {
				if (playerMove == 33 || playerMove == 34) {
					return;
				}
				// Attack and dodge rows: phase 2 ends in idle, and phases 0 and 1 step to the next
				// move, so move 6 runs 6, 7, 8.
				if (playerMove % 3 == 2) {
					setMove(24, true);
				} else {
					setMove(playerMove + 1, true);
				}
			}
		} else {
			// Falls 30 and 31 end in 35 on the floor, and the crowd flashes start. Fall 31 also
			// lowers balance by 2.
			playerStunned = false;
			if (playerMove == 31) {
				balance -= 2;
			}
			setMove(35, true);
			startFlashes(resultIndex);
		}
		// Each new move starts its primary animation at frame 0.
		setAnimIndex(playerMove, 0);
		playerAnimFrame = 0;
	}

	private void updateOpponent(int elapsed)
	{
		// Mirrors updatePlayer for stuns, falls and get-ups, and also picks the next attack. It
		// does nothing once a KO is pending.
		if (koPending) {
			return;
		}
		opponentMoveTimer -= elapsed;
		if (opponentStunTime > 0) {
			opponentStunTime -= elapsed;
		}
		if (opponentMoveTimer > 0) {
			return;
		}
		if (opponentStunned && opponentStunTime <= 0) {
			opponentStunTime = 0;
			opponentStunned = false;
			if (opponentMove != 30 && opponentMove != 31 && opponentMove != 23 && opponentMove != 35) {
				opponentHealth += Rocky.randomInt(opponentMaxHealth * 5 / 100, opponentMaxHealth * 10 / 100);
				if (opponentHealth > opponentMaxHealth) {
					opponentHealth = opponentMaxHealth;
				}
				idleMove();
				return;
			}
		}
		opponentAnimRemainder = 0;
		if (opponentMove != 30 && opponentMove != 31) {
			if (opponentMove == 35) {
				if (knockedOut) {
					setMove(33, true);
					koTimer = 0;
					koPending = true;
					opponentMoveTimer = 10000;
					return;
				}
				setMove(32, false);
				clearFlashes();
			} else if (opponentMove == 32) {
				inputLocked = false;
				idleMove();
			} else {
				if (opponentMove == 33 || opponentMove == 34) {
					return;
				}
				// Hit reactions 26 to 28 end in stun 29 if the opponent is stunned, otherwise in
				// idle.
				if (opponentMove != 26 && opponentMove != 27 && opponentMove != 28) {
					// When stun 29 ends, playerCounters are cleared and the opponent idles with a
					// new queue.
					if (opponentMove == 29) {
						for (int i = 0; i < 3; i++) {
							playerCounters[i] = 0;
						}
						idleMove();
					} else if (opponentMove == 24) {
						nextAttack();
					} else if (opponentMove == 25) {
						idleMove();
					} else if (opponentMove >= 36) {
						if (Rocky.randomInt(1, 100) > fighterStats[opponentLevel][15] / 4 && opponentMove != 36) {
							setMove(36, false);
						} else {
							nextAttack();
							balance += 4;
							recovering = true;
						}
					} else {
						// At the last phase of a row, the next queued attack follows. After dodge
						// phase 20 or block end 23, the opponent may counter instead, with chance
						// 50 + 5 × level percent (level 6 counts as 0); it writes entry 0 into the
						// queue's first slot before calling nextAttack.
						if (opponentMove % 3 == 2) {
							if (opponentMove != 20 && opponentMove != 22 && opponentMove != 23) {
								nextAttack();
							} else {
								int roll = Rocky.randomInt(1, 100);
								int bonus = 0;
								if (opponentLevel != 6) {
									bonus = opponentLevel;
								}
								if (roll < 50 + bonus * 5) {
									attackQueue[0] = 0;
									nextAttack();
								} else {
									idleMove();
								}
							}
						} else {
							setMove(opponentMove + 1, false);
						}
					}
				} else if (opponentStunned) {
					setMove(29, false);
				} else {
					idleMove();
				}
			}
		} else {
			// Falls end on the floor; the flashes start only outside versus.
			opponentStunned = false;
			if (opponentMove == 31) {
				balance += 2;
			}
			setMove(35, false);
			if (!versusMode) {
				startFlashes(resultIndex);
			}
		}
		// The opponent always takes the move's own entry; only the player uses alternate
		// animations.
		opponentAnimIndex = moveAnimIndex[opponentMove];
		opponentAnimFrame = 0;
	}

	private void setMove(int move, boolean isPlayer)
	{
		// Balance is clamped first, so the rope checks below compare against exact limits.
		if (balance < -44) {
			balance = -44;
		}
		if (balance > 44) {
			balance = 44;
		}

		if (isPlayer) {
			// An idle request becomes 29 for a stunned player, and becomes rope move 36 at balance
			// 44.
			if (playerStunned && move == 24) {
				move = 29;
			} else if (balance == 44 && move == 24) {
				// The first push onto the ropes starts escapePresses at 1 and shows message 557.
				if (escapePresses == 0) {
					escapePresses = 1;
					showMessage(557);
				}
				move = 36;
			}

			playerMove = move;
			playerAnimFrame = 0;
			if (playerMove < 21) {
				int row = playerMove / 3;
				int col = playerMove % 3;
				// animAccum restarts so the idle bob and the duration checks start fresh.
				playerMoveTimer = moveTimings[row][col] * 125;
				animAccum = 0;
			} else if (playerMove == 29) {
				if (!playerStunned) {
					playerStunned = true;
					playerStunTime = 6000;
					playerMoveTimer = 6000;
				}
			} else if (playerMove == 21) {
				playerMoveTimer = 5000;
				animAccum = 0;
			} else if (playerMove == 22) {
				playerMoveTimer = moveTimings[7][1] * 125;
				animAccum = 0;
			} else if (playerMove == 23) {
				playerMoveTimer = moveTimings[7][1] * 125;
				animAccum = 0;
			} else if (playerMove == 35) {
				countTimer = 0;
				if (!trainingMode && (Rocky.worldIndex != 13 || versusMode)) {
					// Floor time is randomInt(roundIndex / 2 + 1, roundIndex / 2 + knockdowns + 1)
					// × 4000 ms, so later rounds and repeat knockdowns keep the player down
					// longer. At roundIndex 2 with one knockdown this is randomInt(2, 3), so a 2
					// gives 8000 ms. Each press takes 100 ms off, and onCallback declares a
					// knockout once the count reaches 10000 ms.
					playerMoveTimer = Rocky.randomInt(roundIndex / 2 + 1, roundIndex / 2 + playerKnockdowns + 1) * 4 * 125 * 8;
				} else {
					playerMoveTimer = 2000;
				}
				// Decides at once whether this knockdown ends the bout.
				maybeCounter(true);
			} else if (playerMove != 30 && playerMove != 31) {
				// Getting up heals 25 to 40 percent of max (25 to 33 in versus) and gives the
				// opponent 5 percent. Its timer is blockTimings[8], 1000 ms, and animAccum is set
				// to match.
				if (playerMove == 32) {
					if (versusMode) {
						playerHealth += Rocky.randomInt(playerMaxHealth * 25 / 100, playerMaxHealth * 33 / 100);
					} else if (playerKnockdowns < 2) {
						playerHealth += Rocky.randomInt(playerMaxHealth * 25 / 100, playerMaxHealth * 40 / 100);
					} else {
						playerHealth += Rocky.randomInt(playerMaxHealth * 25 / 100, playerMaxHealth * 40 / 100);
					}
					if (playerHealth > playerMaxHealth) {
						playerHealth = playerMaxHealth;
					}
					opponentHealth += opponentMaxHealth * 5 / 100;
					if (opponentHealth > opponentMaxHealth) {
						opponentHealth = opponentMaxHealth;
					}
					playerOffsetX = 50;
					playerOffsetY = 50;
					playerMoveTimer = blockTimings[playerMove - 24] * 125;
					animAccum = playerMoveTimer;
				} else {
					animAccum = 0;
					playerMoveTimer = blockTimings[playerMove - 24] * 125;
				}
			} else {
				// Falls 30 and 31 clear the draw offsets. They show message 556 in every versus
				// bout, and in career bouts outside the two scripted rounds and world 13.
				animAccum = 0;
				playerOffsetX = 0;
				playerOffsetY = 0;
				if (!trainingMode && (Rocky.worldIndex != 5 || roundIndex != 2) && (Rocky.worldIndex != 9
						|| roundIndex != 0) && Rocky.worldIndex != 13 || versusMode) {
					showMessage(556);
				}
				playerMoveTimer = blockTimings[playerMove - 24] * 125;
			}

			// Hit reactions 26 and 27 and falls start a sweat splash when randomInt(1, 100) is
			// below 99.
			if (playerMove == 26 && Rocky.randomInt(1, 100) < 99) {
				setSweat(0 + Rocky.randomInt(0, 2), true);
			}
			if (playerMove == 27 && Rocky.randomInt(1, 100) < 99) {
				setSweat(0 + Rocky.randomInt(0, 2), true);
			}
			if ((playerMove == 30 || playerMove == 31) && Rocky.randomInt(1, 100) < 99) {
				setSweat(0 + Rocky.randomInt(0, 2), true);
				return;
			}
		} else {
			// The opponent branch mirrors the player branch, using its level's timing rows. Idle
			// lasts randomInt(idleMin, idleMax) × 125 ms, a rope hold lasts randomInt(30, 60) ×
			// 125 ms, and a stun already running keeps its remaining time.
			if (opponentStunned && move == 24) {
				move = 29;
			} else if (balance == -44 && move == 24) {
				move = 36;
			}

			opponentMove = move;
			opponentAnimFrame = 0;
			if (opponentMove < 21) {
				int row = opponentMove / 3;
				int col = opponentMove % 3;
				opponentMoveTimer = moveTimingsByFighter[opponentLevel][row][col] * 125;
			} else if (opponentMove == 22) {
				opponentMoveTimer = moveTimingsByFighter[opponentLevel][7][1] * 125;
			} else if (opponentMove == 23) {
				opponentMoveTimer = moveTimingsByFighter[opponentLevel][7][1] * 125;
			} else if (opponentMove == 29) {
				if (!opponentStunned) {
					opponentStunned = true;
					opponentStunTime = 6000;
					opponentMoveTimer = 6000;
					if (trainingMode) {
						// Training announces the stun with 558, which showMessage then holds for
						// as long as the stun lasts.
						showMessage(558);
					}
				} else {
					opponentMoveTimer = opponentStunTime;
				}
			} else if (opponentMove == 24) {
				opponentMoveTimer = Rocky.randomInt(opponentIdleMin, opponentIdleMax) * 125;
			} else if (opponentMove == 36) {
				opponentMoveTimer = Rocky.randomInt(30, 60) * 125;
			} else if (opponentMove == 35) {
				countTimer = 0;
				// Opponent floor time is randomInt(2, 3) × 1000 ms on its first knockdown and
				// randomInt(4, 6) × 1000 ms otherwise. Training and career world 13 use a flat
				// 2000 ms.
				if (!trainingMode && (Rocky.worldIndex != 13 || versusMode)) {
					if (opponentKnockdowns == 1) {
						opponentMoveTimer = Rocky.randomInt(2, 3) * 125 * 8;
					} else {
						opponentMoveTimer = Rocky.randomInt(4, 6) * 125 * 8;
					}
				} else {
					opponentMoveTimer = 2000;
				}
				maybeCounter(false);
			} else if (opponentMove != 30 && opponentMove != 31) {
				if (opponentMove == 32) {
					if (opponentKnockdowns < 2) {
						opponentHealth += Rocky.randomInt(opponentMaxHealth * 25 / 100, opponentMaxHealth * 40 / 100);
					} else {
						opponentHealth += Rocky.randomInt(opponentMaxHealth * 25 / 100, opponentMaxHealth * 40 / 100);
					}
					if (opponentHealth > opponentMaxHealth) {
						opponentHealth = opponentMaxHealth;
					}
					playerHealth += playerMaxHealth * 5 / 100;
					if (playerHealth > playerMaxHealth) {
						playerHealth = playerMaxHealth;
					}
					opponentOffsetX = 50;
					opponentOffsetY = 50;
					opponentMoveTimer = blockTimingsByFighter[opponentLevel][opponentMove - 24] * 125;
					animAccum = opponentMoveTimer;
				} else {
					opponentMoveTimer = blockTimingsByFighter[opponentLevel][opponentMove - 24] * 125;
				}
			} else {
				animAccum = 0;
				opponentOffsetX = 0;
				opponentOffsetY = 0;
				opponentMoveTimer = blockTimingsByFighter[opponentLevel][opponentMove - 24] * 125;
			}

			if (opponentMove == 26 && Rocky.randomInt(1, 100) < 99) {
				setSweat(0 + Rocky.randomInt(0, 2), false);
			}
			if (opponentMove == 27 && Rocky.randomInt(1, 100) < 99) {
				setSweat(0 + Rocky.randomInt(0, 2), false);
			}
			if ((opponentMove == 30 || opponentMove == 31) && Rocky.randomInt(1, 100) < 99) {
				setSweat(0 + Rocky.randomInt(0, 2), false);
			}
		}
	}

	private void setSweat(int effect, boolean onPlayer) {
		sweatOnPlayer = onPlayer;
		sweatEffect = effect;
		sweatFrame = 0;
	}

	/** Lets the opponent react to the player's attacks. */
	private void decideMove()
	{
		// During the intro, or while the player is down or getting up, the opponent is forced to
		// idle unless it is in a KO pose 33 or 34.
		if (introTimer < 4000 || playerMove == 30 || playerMove == 31 || playerMove == 35 || playerMove == 32) {
			if (opponentMove == 33 || opponentMove == 34) {
				return;
			}
			idleMove();
		}
		int reaction;
		switch (opponentMove) {
		case 0:
		case 1:
			reaction = 0;
			break;
		case 2:
			reaction = 3;
			break;
		case 3:
		case 4:
			reaction = 1;
			break;
		case 5:
			reaction = 4;
			break;
		case 6:
		case 7:
			reaction = 2;
			break;
		case 8:
			reaction = 5;
			break;
		case 24:
			reaction = -2;
			break;
		case 29:
			reaction = -1;
			break;
		default:
			return;
		}

		if (reaction == -1) {
			return;
		}

		// An idle opponent reacts to the player's punches. Against moves 0, 1, 6, 7 and 9, a roll
		// within fighterStats column 12 triggers a reaction; a roll within column 14 then picks
		// dodge 18 (never against 0 or 1), and otherwise it blocks with 22. Against moves 3 and 4,
		// a triggered reaction blocks with 23 when the column 14 roll fails and dodges when it
		// passes.
		if (reaction == -2) {
			if (playerMove != 6 && playerMove != 0 && playerMove != 7 && playerMove != 1 && playerMove != 9 && playerMove != 9) {
				if (playerMove != 3 && playerMove != 4) {
					return;
				}
				if (Rocky.randomInt(1, 100) <= fighterStats[opponentLevel][12]) {
					if (Rocky.randomInt(1, 100) > fighterStats[opponentLevel][14]) {
						setMove(23, false);
						return;
					}
					opponentDodgeStep = 0;
					setMove(18, false);
					return;
				}
			} else {
				if (Rocky.randomInt(1, 100) <= fighterStats[opponentLevel][12]) {
					if (Rocky.randomInt(1, 100) <= fighterStats[opponentLevel][14] && playerMove != 0 && playerMove != 1) {
						opponentDodgeStep = 0;
						setMove(18, false);
						return;
					}
					setMove(22, false);
					return;
				}
			}
			return;
		}
	}

	private void buildAttackQueue()
	{
		// If attackMeter is full while the player is at 0 health, only entry 2 is queued.
		if (attackMeter >= 100 && playerHealth <= 0) {
			attackQueueLength = 1;
			attackQueue[0] = 2;
			attackQueueIndex = 0;
			return;
		}
		// Queue length is randomInt(column 19, column 20), so level 0 plans 1 or 2 attacks.
		int count = Rocky.randomInt(fighterStats[opponentLevel][19], fighterStats[opponentLevel][20]);
		// The two scripted rounds use fixed sequences that ignore the rolled length.
		if (Rocky.worldIndex == 5 && !trainingMode && !versusMode && roundIndex == 2) {
			attackQueueLength = 9;
			attackQueue[0] = 1;
			attackQueue[1] = 1;
			attackQueue[2] = 1;
			attackQueue[3] = 0;
			attackQueue[4] = 0;
			attackQueue[5] = 0;
			attackQueue[6] = 3;
			attackQueue[7] = 2;
			attackQueue[8] = 2;
			attackQueueIndex = 0;
			return;
		}
		if (Rocky.worldIndex == 9 && !trainingMode && !versusMode && roundIndex == 0) {
			attackQueueLength = 18;
			attackQueue[0] = 1;
			attackQueue[1] = 0;
			attackQueue[2] = 0;
			attackQueue[3] = 0;
			attackQueue[4] = 3;
			attackQueue[5] = 0;
			attackQueue[6] = 3;
			attackQueue[7] = 1;
			attackQueue[8] = 1;
			attackQueue[9] = 1;
			attackQueue[10] = 0;
			attackQueue[11] = 0;
			attackQueue[12] = 0;
			attackQueue[13] = 3;
			attackQueue[14] = 2;
			attackQueue[15] = 2;
			attackQueue[16] = 2;
			attackQueue[17] = 2;
			attackQueueIndex = 0;
			return;
		}
		attackQueueLength = count;
		for (int i = 0; i < count; i++) {
			// Entry 2 needs a full attackMeter and a roll of randomInt(0, 99) below column 10;
			// otherwise the entry is 0 or 1, weighted by columns 6 and 8.
			if (Rocky.randomInt(0, 99) < fighterStats[opponentLevel][10] && attackMeter >= 100) {
				attackQueue[i] = 2;
			} else {
				byte jabChance = fighterStats[opponentLevel][6];
				int roll = Rocky.randomInt(0, jabChance + fighterStats[opponentLevel][8] - 1); // a jab or a hook, in their odds
				// Level 0 weights are 70 and 30: rolls 0 to 69 give entry 0, and 70 to 99 give
				// entry 1.
				if (roll < jabChance) {
					attackQueue[i] = 0;
				} else if (roll < jabChance + fighterStats[opponentLevel][8]) {
					attackQueue[i] = 1;
				}
			}
		}
		attackQueueIndex = 0;
	}

	private void idleMove()
	{
		// A stunned opponent is left alone; otherwise it idles with a fresh queue.
		if (opponentStunned) {
			return;
		}
		setMove(24, false);
		buildAttackQueue();
	}

	private void nextAttack() {
		// Starts move entry × 3 and advances the index. After the last entry the length drops to
		// 0, so the next call idles and rebuilds the queue.
		if (attackQueueLength > 0) {
			byte attack = attackQueue[attackQueueIndex];
			if (!opponentStarted) {
				opponentStarted = true;
			}
			setMove(attack * 3, false);
			attackQueueIndex++;
			if (attackQueueIndex >= attackQueueLength) {
				attackQueueLength = 0;
				return;
			}
		} else {
			idleMove();
		}
	}

	/** Checks whether the opponent's punch hits the player. */
	private boolean tryPlayerHit()
	{
		// No hit lands while the player is down, falling or already reeling (26 to 28). The
		// opponent must also be in hitting phase 1, 4, 7, 10, 13 or 16.
		if (playerMove != 30 && playerMove != 31 && playerMove != 35 && playerMove != 27 && playerMove != 26 && playerMove != 28) {
			if (opponentMove != 1 && opponentMove != 4 && opponentMove != 7 && opponentMove != 10 && opponentMove != 13 && opponentMove != 16) {
				return false;
			}
			// A dodging player (18 to 20) takes nothing and, in training, earns a speed point; the
			// dodge is also counted in playerBlocks.
			if (playerMove != 18 && playerMove != 19 && playerMove != 20) {
				int damage = 0;
				switch (opponentMove) {
				case 1:
				case 10:
					damage = opponentDamageLight;
					break;
				case 4:
				case 13:
					damage = opponentDamageMedium;
					break;
				case 7:
				case 16:
					damage = opponentDamageHeavy;
					break;
				default:
					break;
				}
				// Blocking (21 to 23) halves the damage and leaves balance alone. A clean hit
				// raises balance by 4 for move 7, 2 for move 1 and 3 for the others.
				if (playerMove != 21 && playerMove != 22 && playerMove != 23) {
					if (opponentMove == 7) {
						if (Rocky.soundEnabled) {
							Rocky.playSound(4, false);
						}
						balance += 4;
					} else if (opponentMove != 1) {
						if (Rocky.soundEnabled) {
							Rocky.playSound(4, false);
						}
						balance += 3;
					} else {
						if (Rocky.soundEnabled) {
							Rocky.playSound(4, false);
						}
						balance += 2;
					}
				} else {
					damage /= 2;
				}
				if (damage <= 0) {
					return false;
				}
				opponentDamageDealt += damage;
				playerHealth -= damage;
				if (playerHealth < 0) {
					playerHealth = 0;
				}
				// The first hit that brings health to 0 stuns the player (29) and moves 20 from
				// guardMeter to attackMeter. A move 7 landing during that stun knocks the player
				// down: as fall 31 at balance 40 or more, otherwise as 30. The meters are then set
				// to 20 and 80.
				if (playerHealth <= 0 && playerMove != 29) {
					setMove(29, true);
					guardMeter -= 20;
					attackMeter += 20;
					if (guardMeter < 0) {
						guardMeter = 0;
					}
					if (attackMeter > 100) {
						attackMeter = 100;
					}
				} else if (playerHealth <= 0 && opponentMove == 7) {
					if (balance >= 40) {
						onHitResult(true, false);
					} else {
						onHitResult(true, true);
					}
					guardMeter = 20;
					attackMeter = 80;
				} else {
					if (playerMove != 21 && playerMove != 22 && playerMove != 23) {
						// Outside the two scripted rounds, each landed hit moves 12 from
						// guardMeter to attackMeter.
						if ((Rocky.worldIndex != 5 || roundIndex != 2) && (Rocky.worldIndex != 9 || roundIndex != 0)
								|| trainingMode || versusMode) {
							attackMeter += 12;
							if (attackMeter > 100) {
								attackMeter = 100;
							}
							guardMeter -= 12;
							if (guardMeter < 0) {
								guardMeter = 0;
							}
						}
						// Reaction by hit strength: 26 for light, 27 for medium and 28 for heavy,
						// or 37 and 38 while pinned on the ropes. In training, light hits earn 1
						// stamina point and the others earn 2.
						if (opponentMove != 4 && opponentMove != 13) {
							if (opponentMove != 7 && opponentMove != 16) {
								if (trainingMode) {
									staminaProgress++;
								}
								if (playerMove >= 36) {
									setMove(37, true);
								} else {
									setMove(26, true);
								}
							} else {
								if (trainingMode) {
									staminaProgress += 2;
								}
								if (playerMove >= 36) {
									setMove(37, true);
								} else {
									setMove(28, true);
								}
							}
						} else {
							if (trainingMode) {
								staminaProgress += 2;
							}
							if (playerMove >= 36) {
								setMove(38, true);
							} else {
								setMove(27, true);
							}
						}
					}
					// Picks the primary or the alternate animation at random for moves up to 9.
					setAnimIndex(playerMove, -1);
				}
				return true;
			}
			if (trainingMode) {
				speedProgress++;
			}
			playerBlocks++;
			return false;
		}
		return false;
	}

	private void setAnimIndex(int move, int variant) {
		int alternate;
		// Reads playerMove, not move, when indexing; the move argument only gates the random
		// choice. Variant 1 forces the alternate at move + 9, variant -1 picks at random for moves
		// up to 9, and any other case uses the primary.
		if (variant == 1) {
			alternate = 1;
		} else if (move <= 9 && variant != 0) {
			alternate = Rocky.randomInt(0, 1);
		} else {
			alternate = 0;
		}
		if (alternate == 0) {
			playerAnimIndex = moveAnimIndex[playerMove];
			return;
		}
		playerAnimIndex = moveAnimIndex[playerMove + 9];
	}

	/** Checks whether the player's punch hits the opponent. */
	private boolean tryOpponentHit()
	{
		// Mirrors tryPlayerHit for the player's hitting phases 1, 4, 7 and 10. An opponent in
		// dodge phase 19 makes the punch miss and breaks the jab combo.
		if (opponentMove != 30 && opponentMove != 31 && opponentMove != 35 && opponentMove != 27 && opponentMove != 28 && opponentMove != 26) {
			if (playerMove != 1 && playerMove != 4 && playerMove != 7 && playerMove != 10) {
				return false;
			}
			if (opponentMove == 19) {
				jabCombo = 0;
				return false;
			}
			int damage = 0;
			switch (playerMove) {
			case 1:
			case 10:
				damage = playerDamageLight;
				break;
			case 4:
				damage = playerDamageMedium;
				break;
			case 7:
				damage = playerDamageHeavy;
				break;
			default:
				break;
			}
			// Player damage is never below 3.
			if (damage < 3) {
				damage = 3;
			}
			// A blocking opponent halves the damage and adds 125 ms to the player's cooldown.
			// Otherwise balance drops by 4 for move 7, 2 for move 1 and 3 for the others.
			if (opponentMove != 22 && opponentMove != 23) {
				if (playerMove == 7) {
					if (Rocky.soundEnabled) {
						Rocky.playSound(4, false);
					}
					balance -= 4;
				} else if (playerMove != 1) {
					if (Rocky.soundEnabled) {
						Rocky.playSound(4, false);
					}
					balance -= 3;
				} else {
					if (Rocky.soundEnabled) {
						Rocky.playSound(4, false);
					}
					balance -= 2;
				}
			} else {
				damage /= 2;
				playerCooldown += 125;
			}
			if (damage <= 0) {
				jabCombo = 0;
				return false;
			}
			// Training progress: move 1 trains speed, move 10 trains speed and power, and moves 4
			// and 7 train power.
			if (trainingMode) {
				if (playerMove == 1) {
					speedProgress++;
				} else if (playerMove == 10) {
					speedProgress++;
					powerProgress++;
				} else {
					powerProgress++;
				}
			}
			playerDamageDealt += damage;
			playerHits++;
			// Career world 9 bouts still record the damage and the hit, but leave the opponent's
			// health untouched.
			if (Rocky.worldIndex == 9 && !trainingMode && !versusMode) {
				damage = 0;
			}
			opponentHealth -= damage;
			if (opponentHealth < 0) {
				opponentHealth = 0;
			}
			// Mirrors the player's rules: the first hit to 0 health stuns, and a move 7 during the
			// stun floors the opponent, as fall 31 at balance -40 or lower.
			if (opponentHealth <= 0 && opponentMove != 29) {
				setMove(29, false);
				guardMeter += 20;
				attackMeter -= 20;
				if (attackMeter < 0) {
					attackMeter = 0;
				}
				if (guardMeter > 100) {
					guardMeter = 100;
				}
			} else if (opponentHealth <= 0 && playerMove == 7) {
				if (balance <= -40) {
					onHitResult(false, false);
				} else {
					onHitResult(false, true);
				}
				if ((Rocky.worldIndex != 5 || roundIndex != 2) && (Rocky.worldIndex != 9 || roundIndex != 0)
						|| trainingMode || versusMode) {
					attackMeter = 20;
					guardMeter = 80;
				}
			} else {
				if (opponentMove != 22 && opponentMove != 23) {
					if ((Rocky.worldIndex != 5 || roundIndex != 2) && (Rocky.worldIndex != 9 || roundIndex != 0)
							|| trainingMode || versusMode) {
						guardMeter += 12;
						if (guardMeter > 100) {
							guardMeter = 100;
						}
						attackMeter -= 12;
						if (attackMeter < 0) {
							attackMeter = 0;
						}
					}
					if (playerMove != 4 && playerMove != 13) {
						if (playerMove != 7 && playerMove != 16) {
							jabCombo++;
							if (opponentMove >= 36) {
								setMove(37, false);
							} else {
								setMove(26, false);
							}
						} else {
							jabCombo = 0;
							if (opponentMove >= 36) {
								setMove(37, false);
							} else {
								setMove(28, false);
							}
						}
					} else {
						jabCombo = 0;
						if (opponentMove >= 36) {
							setMove(38, false);
						} else {
							setMove(27, false);
						}
					}
				} else {
					jabCombo = 0;
				}
				opponentAnimIndex = moveAnimIndex[opponentMove];
			}
			return true;
		}
		return false;
	}

	private boolean canCounter(boolean forPlayer)
	{
		// Decides, when a floor count starts, whether the fighter stays down for a knockout;
		// always false in training and career world 13. The player stays down only in the two
		// scripted rounds. Outside career worlds 1, 5 and 9, the opponent stays down when a 1 to
		// 100 roll is below min(75, max(0, (playerDamageDealt - opponentDamageDealt - 100) / 3) +
		// 5 × roundIndex). Damage of 250 against 100 at roundIndex 3 gives 16 + 15 = 31.
		int roll = Rocky.randomInt(1, 100);
		if (!trainingMode && (Rocky.worldIndex != 13 || versusMode)) {
			if (forPlayer) {
				if ((Rocky.worldIndex == 5 && roundIndex == 2 || Rocky.worldIndex == 9 && roundIndex == 0)
						&& !trainingMode && !versusMode) {
					return true;
				}
				return false;
			}
			if (Rocky.worldIndex != 1 && Rocky.worldIndex != 5 && Rocky.worldIndex != 9 || versusMode || trainingMode) {
				int chance;
				if ((chance = (playerDamageDealt - opponentDamageDealt - 100) / 3) < 0) {
					chance = 0;
				}
				int total;
				if ((total = chance + roundIndex * 5) > 75) {
					total = 75;
				}
				if (roll < total) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	private void onHitResult(boolean player, boolean clean) {
		// Counts the knockdown and starts the fall: 30 when clean, otherwise 31 with balance moved
		// 2 toward the centre. Input stays locked until a get-up finishes.
		if (player) {
			playerKnockdowns++;
			if (clean) {
				setMove(30, true);
			} else {
				balance -= 2;
				setMove(31, true);
			}
		} else {
			opponentKnockdowns++;
			if (clean) {
				setMove(30, false);
			} else {
				balance += 2;
				setMove(31, false);
			}
		}
		inputLocked = true;
	}

	private void maybeCounter(boolean forPlayer) {
		// When canCounter says the fighter stays down, the floor timer becomes 10000 ms and
		// onKnockout records the result.
		if (forPlayer) {
			if (canCounter(forPlayer)) {
				playerMoveTimer = 10000;
				onKnockout(forPlayer);
				return;
			}
		} else if (canCounter(forPlayer)) {
			opponentMoveTimer = 10000;
			onKnockout(forPlayer);
		}
	}

	/** Ends the fight on points after the last round. */
	private void onDecision()
	{
		// Starts the KO timer, so onFightFinished runs 3000 ms later.
		koPending = true;
		koTimer = 0;
		inputLocked = true;
		timeOut = true;
		// The player wins on points by dealing more damage, except in career world 1. There the
		// decision goes to the opponent but saves and counts as result 2, which onFightFinished
		// treats like a win.
		if (playerDamageDealt > opponentDamageDealt && Rocky.worldIndex != 1) {
			resultIndex = 2;
			Rocky.fightResult = 2;
			setMove(33, true);
			return;
		}
		resultIndex = 3;
		if (Rocky.worldIndex == 1) {
			Rocky.saveGame();
			Rocky.saveProfile();
			Rocky.fightResult = 2;
		} else {
			Rocky.fightResult = 3;
		}
		setMove(33, false);
	}

	private void onKnockout(boolean playerDown) {
		// A downed player loses with result 3, except in world 5 round 2 and in any world 9 bout,
		// which save and count as result 2. A downed opponent gives result 0.
		knockedOut = true;
		resultIndex = 0;
		inputLocked = true;
		if (playerDown) {
			if (Rocky.worldIndex == 5 && roundIndex == 2 || Rocky.worldIndex == 9) {
				Rocky.saveGame();
				Rocky.saveProfile();
				Rocky.fightResult = 2;
				return;
			}
			Rocky.fightResult = 3;
			return;
		}
		Rocky.fightResult = 0;
	}

	private void clearFlashes()
	{
		flashCount = 0;
		flashesActive = false;
	}

	private void placeFlash(int index) {
		// Random x across the screen, and a y that drawBackground shifts down by 50.
		flashX[index] = Rocky.randomInt(0, 176);
		flashY[index] = Rocky.randomInt(44, 79);
		flashFrames[index] = 0;
	}

	/** Starts the camera flashes in the crowd; later flashes start delayed. */
	private void startFlashes(int result) {
		// Flash count: result -1 gives 1 at roundIndex 2 to 4 and 2 otherwise; results 0 and 1
		// give 2 and 4 on the same split; results 2 and 3 give 2; any other value gives 1.
		int amount = 0;
		if (result == -1) {
			if (roundIndex > 1 && roundIndex < 5) {
				amount = 0;
			} else {
				amount = 1;
			}
		} else if (result == 0) {
			if (roundIndex > 1 && roundIndex < 5) {
				amount = 1;
			} else {
				amount = 2;
			}
		} else if (result == 1) {
			if (roundIndex > 1 && roundIndex < 5) {
				amount = 1;
			} else {
				amount = 2;
			}
		} else if (result == 2 || result == 3) {
			amount = 1;
		}
		if (amount == 0) {
			flashCount = 1;
		}
		if (amount == 1) {
			flashCount = 2;
		}
		if (amount == 2) {
			flashCount = 4;
		}
		for (int i = 0; i < flashCount; i++) {
			placeFlash(i);
			// Flash i starts at frame -i, so a burst of four appears over four ticks.
			flashFrames[i] -= i;
		}
		flashesActive = true;
	}

	public final void onCallback(int elapsed, int interval)
	{
		try {
			// Training stat points are converted first, even while paused. Six speed points buy
			// one statSpeed, three power points one statPower and four stamina points one
			// statStamina, each capped at the Rocky maximum and announced with a message.
			if (trainingMode) {
				if (speedProgress >= 6) {
					speedProgress -= 6;
					if (statSpeed < Rocky.maxSpeed) {
						statSpeed++;
						showMessage(562);
					}
				}
				if (powerProgress >= 3) {
					powerProgress -= 3;
					if (statPower < Rocky.maxPower) {
						statPower++;
						showMessage(560);
					}
				}
				if (staminaProgress >= 4) {
					staminaProgress -= 4;
					if (statStamina < Rocky.maxStamina) {
						statStamina++;
						showMessage(561);
					}
				}
			}

			if (paused) {
				return;
			}

			// loadPendingImages sets loadStep to -1 when loading finishes; the step advances only
			// if it has not.
			if (Rocky.loadStep != -1) {
				loadPendingImages();
				if (Rocky.loadStep != -1) {
					Rocky.loadStep++;
				}
				return;
			}

			// Caps each tick at 125 ms of game time.
			if (elapsed > 125) {
				elapsed = 125;
			}

			if (drawn) {
				return;
			}

			if (playerCooldown > 0) {
				playerCooldown -= elapsed;
				if (playerCooldown < 0) {
					playerCooldown = 0;
				}
			}

			// A round that ran out ends at the start of the next tick.
			if (roundTimer <= 0) {
				onRoundTimeUp();
			}

			flickerPhase = (flickerPhase + 1) % 3;
			if (versusMode) {
				Rocky.versusTime += elapsed;
			}

			comboStep++;
			if (koPending) {
				koTimer += elapsed;
				if (koTimer >= 3000) {
					onFightFinished(true);
					return;
				}
			}

			// Intro: from 1000 ms the prompt and round text show and balance eases 2 per tick
			// toward 0 (5, 3, 1, then 0). At 4000 ms input unlocks and the bell rings. Training,
			// versus and world 13 count twice as fast.
			if (introTimer < 4000) {
				introTimer += elapsed;
				if (trainingMode || versusMode || Rocky.worldIndex == 13) {
					introTimer += elapsed;
				}
				if (introTimer >= 1000) {
					showPrompt = true;
					showRoundText = true;
					playerStunned = false;
					opponentStunned = false;
					if (balance < 0) {
						balance += 2;
					} else if (balance > 0) {
						balance -= 2;
					}
					if (balance == -1 || balance == 1) {
						balance = 0;
					}
				}
				if (introTimer >= 4000) {
					inputLocked = false;
					introTimer = 4000;
					showPrompt = false;
					if (Rocky.soundEnabled) {
						Rocky.playSound(1, false);
					}
					comboPhase = 1;
					showRoundText = false;
					// The first career round shows the world pair's opening message.
					if (!versusMode && !trainingMode && roundIndex == 0) {
						showMessage(590 + Rocky.worldIndex / 2);
					}
				}
			}

			// After a rope escape, balance moves 2 per tick back inside ±30.
			if (recovering) {
				escapePresses = 0;
				showMessage(-1);
				if (balance > 30) {
					balance -= 2;
				} else if (balance < -30) {
					balance += 2;
				} else {
					recovering = false;
				}
			}

			// The clock runs only while fighting in career ring bouts, at three times the tick
			// time, so 180000 ms lasts 60 s.
			if (!inputLocked && !trainingMode && !versusMode && Rocky.worldIndex != 13) {
				roundTimer -= elapsed * 3;
			}

			// Resends the held key as event 515, so holding a key keeps retrying its move.
			if (heldKey != 0) {
				onCommand(515, heldKey, 0);
			}

			if (playerMove == 35 || opponentMove == 35) {
				countTimer += elapsed;
			}

			// A floor timer longer than 10000 ms, such as 12000, ends here as a knockout.
			if (playerMove == 35 && countTimer >= 10000 && !knockedOut) {
				onKnockout(true);
				setMove(33, false);
				koTimer = 0;
				koPending = true;
				playerMoveTimer = 10000;
				return;
			}

			// Versus ends on the opponent's first knockdown once the count passes 750 ms. Sparring
			// ends after three knockdowns on either side, and it counts as a loss only when the
			// player is down outside training.
			if (versusMode && opponentKnockdowns == 1) {
				if (countTimer > 750 && opponentMove == 35) {
					Rocky.fightResult = 0;
					Rocky.versusKnockouts++;
					onFightFinished(true);
					return;
				}
			} else if ((trainingMode || Rocky.worldIndex == 13 && !versusMode) && (playerKnockdowns == 3 || opponentKnockdowns == 3)
					&& countTimer > 750 && (playerMove == 35 || opponentMove == 35)) {
				if (!trainingMode && playerMove == 35) {
					Rocky.fightResult = 3;
				} else {
					Rocky.fightResult = 2;
				}
				onFightFinished(true);
				return;
			}

			// Flashes advance one frame per tick and restart at a new spot when their sequence
			// ends.
			if (flashesActive) {
				for (int i = 0; i < flashCount; i++) {
					flashFrames[i]++;
					if (flashFrames[i] >= 0 && shadowIndex[0][flashFrames[i]] == -1) {
						placeFlash(i);
					}
				}
			}

			if (sweatEffect != -1) {
				sweatFrame++;
				if (frameSeqs[sweatEffect][sweatFrame] == -1) {
					sweatFrame = 0;
					sweatEffect = -1;
				}
			}

			// Errors from each animation update are dropped, so the move logic still runs.
			try {
				updatePlayerAnim(elapsed);
			} catch (Exception e) {
			}

			try {
				updateOpponentAnim(elapsed);
			} catch (Exception e) {
			}

			// Order matters: animations, then move timers, then the reaction, then hits, so the
			// hit checks see this tick's moves.
			updatePlayer(elapsed);
			updateOpponent(elapsed);
			decideMove();
			tryPlayerHit();
			tryOpponentHit();
			// Blocks further updates until paint clears the flag.
			drawn = true;
			Rocky.gameCanvas.repaint();
		} catch (Exception e) {
		}
	}

	private void updatePlayerAnim(int elapsed)
	{
		// Re-picks the animation when it no longer matches the current move; moves below 9 accept
		// either the primary or the alternate.
		if (playerMove > 9 && playerAnimIndex != moveAnimIndex[playerMove] || playerMove < 9 && playerAnimIndex != moveAnimIndex[playerMove] && playerAnimIndex != moveAnimIndex[playerMove + 9]) {
			setAnimIndex(playerMove, -1);
			playerAnimFrame = 0;
			playerAnimRemainder = 0;
		}
		int row = playerMove / 3;
		int col = playerMove % 3;
		int frameTime;
		if (row < 8) {
			// Frame time is the move's duration divided by the animation's frame count. Moves
			// below 24 use moveTimings, 24 to 34 use blockTimings, and 35 and up use a flat 500 ms
			// per frame. Move 6 lasts 500 ms, so a 4-frame animation steps every 125 ms.
			frameTime = moveTimings[row][col] * 125 / playerAnim[playerAnimIndex][0];
		} else if (playerMove >= 35) {
			frameTime = 500;
		} else {
			frameTime = blockTimings[playerMove - 24] * 125 / playerAnim[playerAnimIndex][0];
		}
		// Leftover time carries to the next tick: 130 ms at 125 ms per frame steps once and keeps
		// 5.
		int time = elapsed + playerAnimRemainder;
		int steps = time / frameTime;
		playerAnimRemainder = time % frameTime;
		for (int i = 0; i < steps; i++) {
			int next = playerAnimFrame + 1;
			// At the last frame the animation holds, and stepping stops for this tick.
			if (next >= playerAnim[playerAnimIndex][0]) {
				next = playerAnimFrame;
				steps = 0;
				playerAnimRemainder = 0;
			}
			playerAnimFrame = next;
		}
		// Idle bob by animAccum: below 250 ms the offset is (1, 0), below 500 it is (0, -1), below
		// 750 it is (0, -2), and then (-1, -1) with a restart.
		if (playerAnimIndex == 0) {
			animAccum += time;
			if (animAccum >= 1000) {
				animAccum = 0;
				playerOffsetX = 1;
				playerOffsetY = 0;
			}
			if (animAccum >= 750) {
				animAccum = 0;
				playerOffsetX = -1;
				playerOffsetY = -1;
				return;
			}
			if (animAccum >= 500) {
				playerOffsetX = 0;
				playerOffsetY = -2;
				return;
			}
			if (animAccum >= 250) {
				playerOffsetX = 0;
				playerOffsetY = -1;
				return;
			}
			playerOffsetX = 1;
			playerOffsetY = 0;
			return;
		}
		try {
			animAccum += time;
			byte moveLength;
			if (row < 8) {
				moveLength = moveTimings[row][col];
			} else {
				moveLength = blockTimings[playerMove - 24];
			}
			// animAccum restarts when this tick's time alone reaches the move's full duration.
			if (time * 100 / (moveLength * 125) >= 100) {
				animAccum = 0;
			}
			// The player's x offset is negated because the player is mirrored. Dodge 19 instead
			// raises balance by 2 on its first step and sets an opponent on the ropes back to
			// idle.
			if (playerMove != 19 && playerMove != 18 && playerMove != 20) {
				playerOffsetX = -moveOffsets[playerMove][0][playerAnimFrame];
			} else if (playerMove == 19) {
				if (playerDodgeStep == 0) {
					balance += 2;
				}
				if (opponentMove >= 36) {
					setMove(24, false);
				}
				playerDodgeStep++;
			}
			// A medium punch (4) against a pinned opponent reaches 12 px further.
			if (opponentMove >= 36 && playerMove == 4) {
				playerOffsetX -= 12;
			}
			playerOffsetY = (short) moveOffsets[playerMove][1][playerAnimFrame];
		} catch (Exception e) {
		}
	}

	private void updateOpponentAnim(int elapsed)
	{
		// Opponent counterpart of updatePlayerAnim, using its level's timings. A stunned opponent
		// in 29 loops its animation instead of holding the last frame. The idle bob reads the
		// shared animAccum, which only updatePlayerAnim advances. A player dodge (18 to 20) and
		// the player's medium punch against the ropes also shift where the opponent is drawn.
		if (opponentAnimIndex != moveAnimIndex[opponentMove]) {
			opponentAnimIndex = moveAnimIndex[opponentMove];
			opponentAnimFrame = 0;
		}
		int row = opponentMove / 3;
		int col = opponentMove % 3;
		int frameTime;
		if (row < 8) {
			frameTime = moveTimingsByFighter[opponentLevel][row][col] * 125 / opponentAnim[opponentAnimIndex][0];
		} else if (opponentMove >= 35) {
			frameTime = 500;
		} else {
			frameTime = blockTimingsByFighter[opponentLevel][opponentMove - 24] * 125 / opponentAnim[opponentAnimIndex][0];
		}
		int time = elapsed + opponentAnimRemainder;
		int steps = time / frameTime;
		opponentAnimRemainder = time % frameTime;
		for (int i = 0; i < steps; i++) {
			int next = opponentAnimFrame + 1;
			if (next >= opponentAnim[opponentAnimIndex][0]) {
				if (opponentStunned && opponentMove == 29) {
					next = 0;
				} else {
					next = opponentAnimFrame;
				}
				steps = 0;
				opponentAnimRemainder = 0;
			}
			opponentAnimFrame = next;
		}
		if (opponentAnimIndex == 0) {
			if (animAccum >= 750) {
				animAccum = 0;
				opponentOffsetX = 1;
				opponentOffsetY = -1;
			} else if (animAccum >= 500) {
				opponentOffsetX = 0;
				opponentOffsetY = -2;
			} else if (animAccum >= 250) {
				opponentOffsetX = 0;
				opponentOffsetY = -1;
			} else {
				opponentOffsetX = -1;
				opponentOffsetY = 0;
			}
		} else {
			if (opponentMove == 19) {
				if (opponentDodgeStep == 0) {
					balance -= 2;
				}
				if (playerMove >= 36) {
					setMove(24, true);
				}
				opponentDodgeStep++;
			}
			opponentOffsetX = (short) moveOffsets[opponentMove][0][opponentAnimFrame];
			opponentOffsetY = (short) moveOffsets[opponentMove][1][opponentAnimFrame];
		}
		if (playerMove == 19 || playerMove == 18 || playerMove == 20) {
			opponentOffsetX += moveOffsets[playerMove][0][playerAnimFrame];
		}
		if (playerMove >= 36 && opponentMove == 4) {
			opponentOffsetX += 12;
		}
	}

	public final int onCommand(int event, int keyCode, int rawKeyCode)
	{
		// Event 513 stores the key as held and falls through into 515, which onCallback also sends
		// for a held key; 514 releases it. Rope escapes and floor shortening react only to 513, so
		// a held key counts once. Events 273, 517 and 274 pause and switch screens, and any event
		// not handled here goes to the Widget.
		if (keyCode == -7 && event == 513) {
			return 1;
		}
		switch (event) {
		case 263:
			return 1;
		case 273:
		case 517:
			paused = true;
			heldKey = 0;
			if (playerMove == 21) {
				setMove(24, true);
			}
			// During loading, except in a versus run that already has knockouts, leaving drops the
			// fight and returns to screen 6, or screen 10 in versus. In that versus run, the
			// loading bar pauses for screen 25. Once loading is done, screen 19 is shown.
			if (Rocky.loadStep != -1 && (!versusMode || Rocky.versusKnockouts == 0)) {
				int toMenu = !versusMode ? 1 : 0;
				Rocky.loadStep = -1;
				Rocky.gameCanvas.disableProgress();
				dropImages();
				dropImages();
				Rocky.fight = null;
				if (toMenu != 0) {
					Rocky.screen = new FrontEndScreen(6);
				} else {
					Rocky.screen = new FrontEndScreen(10);
				}
			} else if (Rocky.loadStep != -1) {
				Rocky.gameCanvas.pauseProgress();
				Rocky.screen = new FrontEndScreen(25);
			} else {
				Rocky.screen = new FrontEndScreen(19);
			}
			return 1;
		case 274:
			paused = true;
			heldKey = 0;
			if (playerMove == 21) {
				setMove(24, true);
			}
			if (Rocky.loadStep != -1) {
				Rocky.gameCanvas.pauseProgress();
				Rocky.screen = new FrontEndScreen(25);
				break;
			}
			Rocky.screen = new FrontEndScreen(19);
			break;
		case 513:
			heldKey = keyCode;
		// No break above, so event 513 also runs this key handling.
		case 515:
			switch (keyCode) {
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				// Scripted rounds lock UP and DOWN once the first queued attack has started, and
				// lock LEFT and RIGHT entirely.
				if ((Rocky.worldIndex == 5 && roundIndex == 2 || Rocky.worldIndex == 9 && roundIndex == 0)
						&& !trainingMode && !versusMode && attackQueueIndex > 0) {
					return 1;
				}
				if (playerCooldown > 0) {
					return 1;
				}
				if (playerMove >= 36 && event == 513) {
					escapePresses++;
					return 1;
				}
				// A press while the player is down takes 100 ms off the floor time.
				if (playerMove == 35 && !knockedOut && event == 513) {
					playerMoveTimer -= 100;
					return 1;
				}
				// Three landed jabs in a row turn UP into combo move 9.
				if (jabCombo >= 3) {
					handleInput(9, true);
					break;
				}
				handleInput(0, true);
				break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				if ((Rocky.worldIndex == 5 && roundIndex == 2 || Rocky.worldIndex == 9 && roundIndex == 0)
						&& !trainingMode && !versusMode) {
					return 1;
				}
				if (playerMove >= 36) {
					if (event == 513) {
						escapePresses++;
					}
					return 1;
				}
				if (playerMove == 35 && !knockedOut && event == 513) {
					playerMoveTimer -= 100;
					return 1;
				}
				handleInput(21, true);
				break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				if ((Rocky.worldIndex == 5 && roundIndex == 2 || Rocky.worldIndex == 9 && roundIndex == 0)
						&& !trainingMode && !versusMode) {
					return 1;
				}
				if (playerMove >= 36 && event == 513) {
					escapePresses++;
					return 1;
				}
				if (playerMove == 35 && !knockedOut && event == 513) {
					playerMoveTimer -= 100;
					return 1;
				}
				handleInput(18, true);
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				if ((Rocky.worldIndex == 5 && roundIndex == 2 || Rocky.worldIndex == 9 && roundIndex == 0)
						&& !trainingMode && !versusMode && attackQueueIndex > 0) {
					return 1;
				}
				if (playerMove >= 36 && event == 513) {
					escapePresses++;
					return 1;
				}
				if (playerMove == 35 && !knockedOut && event == 513) {
					playerMoveTimer -= 100;
					return 1;
				}
				if (playerCooldown > 0) {
					return 1;
				}
				handleInput(3, true);
				break;
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				if (playerCooldown > 0) {
					return 1;
				}
				if (playerMove >= 36 && event == 513) {
					escapePresses++;
					return 1;
				}
				if (playerMove == 35 && !knockedOut && event == 513) {
					playerMoveTimer -= 100;
					return 1;
				}
				// FIRE acts only with a full guardMeter, starting move 6.
				if (guardMeter >= 100) {
					handleInput(6, true);
				}
				break;
			default:
				break;
			}
			break;
		case 514:
			heldKey = 0;
			// Releasing LEFT ends move 21.
			if ((keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && playerMove == 21) {
				setMove(24, true);
			}
			return 1;
		default:
			break;
		}
		return super.onCommand(event, keyCode, rawKeyCode);
	}

}
