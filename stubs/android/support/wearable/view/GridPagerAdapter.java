/*
 * Replacement for the wearable UI library's GridPagerAdapter: the pages of a GridViewPager.
 * notifyDataSetChanged redraws the pager that shows it.
 */
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {

    GridViewPager mPager;

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    protected abstract Object instantiateItem(ViewGroup container, int row, int col);

    protected abstract void destroyItem(ViewGroup container, int row, int col, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        if (mPager != null)
            mPager.showCurrentPage();
    }
}
