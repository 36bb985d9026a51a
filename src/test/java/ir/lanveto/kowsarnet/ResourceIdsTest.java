/*
 * Checks that the attribute id arrays in AttrIds and the layout id in LayoutIds equal the ids in
 * the generated R class, with one assertion per AttrIds array and one for the layout id.
 */
package ir.lanveto.kowsarnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.attrs.AttrIds;
import org.junit.Test;
import view.inflate.LayoutIds;

/** The ids that the code writes as numbers are the ones that aapt gives (res/values/public.xml). */
public class ResourceIdsTest {

    @Test
    public void numericIdsMatchR() {
        assertArrayEquals(new int[] {R.attr.borderSelectedColor}, AttrIds.singleAttrs);
        // assertArrayEquals compares element by element, so this expected list must follow the
        // order of AttrIds.listAttrs exactly; two arrays holding the same ids in another order
        // still fail.
        assertArrayEquals(new int[] {R.attr.itemCount, R.attr.itemCountBackground, R.attr.itemCountTextColor,
                R.attr.itemCountTextSize, R.attr.itemCountVisibility, R.attr.itemDivider, R.attr.itemIcon,
                R.attr.itemIconMargin, R.attr.itemIconVisibility, R.attr.itemIconTint, R.attr.itemLayoutDirection,
                R.attr.itemTitleColor, R.attr.itemTitleSize, R.attr.itemTitle}, AttrIds.listAttrs);
        assertArrayEquals(new int[] {R.attr.loadingMoreLayout}, AttrIds.tintAttrs);
        assertArrayEquals(new int[] {R.attr.expandDuration, R.attr.contentBackground, R.attr.contentList,
                R.attr.contentTitle, R.attr.headerBackground, R.attr.headerHeight, R.attr.headerIcon,
                R.attr.headerMenuIncluded, R.attr.headerTitle}, AttrIds.frameAttrs);
        assertArrayEquals(new int[] {R.attr.trimLength}, AttrIds.dividerAttrs);
        assertArrayEquals(new int[] {R.attr.gridColumnCount, R.attr.gridColumnCountLandscape,
                R.attr.gridColumnCountPortrait, R.attr.gridItemMargin, R.attr.gridPaddingBottom,
                R.attr.gridPaddingLeft, R.attr.gridPaddingRight, R.attr.gridPaddingTop, R.attr.gridHeaderLayout,
                R.attr.gridFooterLayout, R.attr.gridLoadingLayout}, AttrIds.gridAttrs);
        // One attribute may sit in several arrays: itemTitle is expected in listAttrs, pairAttrs
        // and cardAttrs, and itemIcon in both listAttrs and cardAttrs.
        assertArrayEquals(new int[] {R.attr.pairLabel, R.attr.itemTitle}, AttrIds.pairAttrs);
        assertArrayEquals(new int[] {R.attr.itemCheckable, R.attr.itemIcon, R.attr.itemSize,
                R.attr.itemTitleColor, R.attr.itemTitle}, AttrIds.cardAttrs);
        // The layout id is a single int, so it is compared with assertEquals instead of as an
        // array.
        assertEquals(R.id.inflated_layout, LayoutIds.layoutId);
    }
}
