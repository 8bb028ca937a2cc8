package mahJong;

public final class HandInfo 
{
    public int[]        kongCounts     = new int[4];
    public int[]        windTiles      = new int[4];
    public int[]        pungCounts     = new int[4];
    public int          chowCount;
    public int          pairCount;
    public int          tileTotal;
    public int          flowerCount;
    public int          fanTotal;
    public int          discardCount;
    /**
     * tileCounts has 18 slots and the four-slot arrays allow indexes 0 to 3. Other indexes throw
     * ArrayIndexOutOfBoundsException.
     */
    public int[]        tileCounts     = new int[18];
    public int[]        suitCounts     = new int[4];
    public int          readyFlag;
    public int          waitingCount;
    public int          bonusCount;
    public int          selfDrawn      = 0;
    /**
     * Filled by HandState.buildHandInfo: every tile of the hand (four kongs and a pair make 18),
     * and the start tile of each set (at most four, from calls plus the split), sorted ascending.
     */
    public int[]        tiles          = new int[18];
    public int          tileCount;
    public int[]        setTiles       = new int[4];
    public int          setCount;
    public int[]        chowTiles      = new int[4];
    public int[]        pungTiles      = new int[4];
    public int          pungCount;
    public int          concealedPungCount;
    public int          meldedPungCount;
    public int          concealedKongCount;
    public int          meldedKongCount;
    public int          pairTile;
    // Kinds among the three suits and honors that hold at least one tile.
    public int          suitKinds;
    /**
     * Every counter starts at zero, so a new instance is an empty tally.
     */
    public HandInfo() 
    {                                                             
       bonusCount = 0;
       waitingCount = 0;
       fanTotal      = 0;
       pairCount     = 0;
       discardCount  = 0;
       tileTotal     = 0;
       flowerCount = 0;
       readyFlag = 0;
    }
}
