/*
 * Groups the coordinate, color, size, brush and extra field records of one drawing order with a
 * flag word.
 */
package unnamed;

public final class DrawOrderFieldSet
{
    CoordField coordFields = new CoordField();

        CoordField colorFields = new CoordField();

            CoordField sizeFields = new CoordField();

                CoordField brushFields = new CoordField();
    int fieldFlags = 0;

        GenericColor extraFields = new GenericColor();

            /**
             * Tests one bit; for example, isBitSet(0b100, 2) is true.
             */
            static boolean isBitSet(int paramInt1, int paramInt2)
            {
                return (1 << paramInt2 & paramInt1) != 0;
            }
        }
