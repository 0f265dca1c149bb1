package unnamed;

public final class Point3
{
    int z;
    int x;
    int y;
}
