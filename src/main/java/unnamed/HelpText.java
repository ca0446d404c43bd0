/*
 * Static text tables for display. controlKeys holds two rows of four key labels each, and helpText
 * holds one array of lines per entry, with null for entries that have no text, so a reader must
 * check for null before drawing.
 */
package unnamed;

public class HelpText {
	public static final String controlKeys[][] = { { "4[6[2[8:", "5:", "1[3[7[9:", "0:" },
			{ "2[9[5[6:", "pound:", "1[0[4[7:", "asterisk:" } };
	/**
	 * Entries are looked up by position, so inserting one shifts every later entry; there are 25,
	 * and the last sits at index 24.
	 */
	public static final String helpText[][] = {{"press 5 to plant", "bombs and destroy", "the block that", "blocks your way", "to the exit]"},
			{"careful with the","electric ball] if","it touches you[ it","will paralyse you","for a few moments]"},
			{"if you collect the","multibomb item[ you","can plant more","than one bomb at","a time]"},
			{"the power item","increases the","range of the bomb]"},
			{"you can get on the","elevator to go up","to the next floor]"},
			{"the black ball will","break you only by","touching it[ avoid","it at all costs]"},
			{"the trap will make","you leap strongly]","may be useful but","it can also make", "you fall off]",},
			{"use 1[3 or 7[9 to","rotate the camera","and always have","a good view]"},
			null,
			{"collect the extra", "time items and", "accumulate more", "time for the", "higher levels."},
			null,
			{"the magnetic ball", "will strongly draw", "you towards it[", "try not to get", "too close."},
			{"the shield item", "makes you", "invulnerable", "to your enemies]"},
			null, null,null, null, 
			{"you can repeat", "the first levels", "to improve the", "time accumulated]"},
			null, null, null, null, null, null,
			{"last level"}};
}
