package fr.belronor.crazyinv;

/**
 * A 1-based cell of a chest GUI: x is the column (1 to 9), y the row (1 to 6). Two locations with
 * the same x and y are equal, so a later put on the same cell replaces the earlier content.
 */
public final class InventoryLocation
{
    private final int x;
    private final int y;
    
    public InventoryLocation(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public int getX()
    {
        return x;
    }
    
    public int getY()
    {
        return y;
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof InventoryLocation))
            return false;
        InventoryLocation other = (InventoryLocation) o;
        return x == other.x && y == other.y;
    }
    
    @Override
    public int hashCode()
    {
        return 31 * x + y;
    }
}
