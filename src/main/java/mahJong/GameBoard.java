package mahJong;

public final class GameBoard 
{
     public int[][] chowOptions;
    public int       flags = 0; 
    public int       fanCount;
    public int       totalFan;
    public int       chowCount;  
    public int[]     fanIds;
    public int[][]   fanGlyphs;
  
    public GameBoard(boolean withChowOptions)
    {       
        chowCount    = 0;
        totalFan     = 0;
        fanCount     = 0;
        // Both arrays hold 40 slots, and fanGlyphs rows stay null until assigned.
        fanGlyphs    = new int[40][];
        fanIds       = new int[40];
        
        // When withChowOptions is false, chowOptions stays null, so callers must check it before use.
        if(withChowOptions)
        {
           chowOptions = new int[3][3];
           // -1 marks an empty option cell
           for (int i = 0; i < 3; i++)
           {
               for(int j = 0; j < 3; j++)
                   chowOptions[i][j] = -1;
           }
        }
    }
}
