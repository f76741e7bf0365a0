/*
 * Tests the parsers for the bundled star and constellation assets: every asset line must parse,
 * and malformed records are dropped.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class SkyDataTest {
    @Test
    fun assetsParseWholeAndBadLinesAreSkipped() {
        val stars = File("src/main/assets/stars.csv").readLines()
        val figures = File("src/main/assets/constellations.txt").readLines()
        assertEquals(stars.size, ViewUtils.parseBoundsRecords(stars).size)
        assertEquals(figures.size, ViewUtils.parseShapeRecords(figures).size)
        // The test expects only one of these three lines to parse, and a blank label field to come
        // back as a null label.
        val parsed = ViewUtils.parseBoundsRecords(listOf("1,2,3", "a,2,3,4,Bad", "10,20,3.5,0.4, ")).map { it as ParsedBounds }
        assertEquals(1, parsed.size)
        assertNull(parsed[0].label)
        // Only one group is expected from these two records, holding two four-point polylines
        // separated by '|'.
        val shapes = ViewUtils.parseShapeRecords(listOf("cru;Crux;187.5;-60.5", "cru;Crux;187.5;-60.5;186.6 -63.1,187.8 -57.1|191.9 -59.7,183.8 -58.7"))
        assertEquals(listOf(4, 4), (shapes.single() as LineGroup).polylines.map { it.size })
    }
}
