package mahJong;

public final class GameBoard 
{
     public int[][] grid;
    public int       turn = 0; 
    public int       wallPos;
    public int       score;
    public int       tileCount;  
    public int[]     tileIds;
    public int[][]   melds;
  
    public GameBoard(boolean generateGrid)
    {       
        tileCount    = 0;
        score        = 0;
        wallPos      = 0;
        // Both arrays hold 40 slots, and melds rows stay null until assigned.
        melds        = new int[40][];
        tileIds      = new int[40];
        
        // When generateGrid is false, grid stays null, so callers must check it before use.
        if(generateGrid)
        {
           grid = new int[3][3];
           // -1 marks an empty grid cell
           for (int i = 0; i < 3; i++)
           {
               for(int j = 0; j < 3; j++)
                   grid[i][j] = -1;
           }
        }
    }
}
