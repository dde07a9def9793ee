/*
 * Replacement for the wearable UI library's GridViewPager: it shows its adapter's page for the
 * current row and column, and setCurrentItem moves there.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    private GridPagerAdapter mAdapter;
    private OnPageChangeListener mListener;
    private Object mPage;
    private int mRow;
    private int mCol;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A watch's pager takes the window's insets, round or square, once it is attached.
        dispatchApplyWindowInsets(getRootWindowInsets());
    }

    public void setAdapter(GridPagerAdapter adapter) {
        if (mAdapter != null && mPage != null)
            mAdapter.destroyItem(this, mRow, mCol, mPage);
        mPage = null;
        mAdapter = adapter;
        adapter.mPager = this;
        showCurrentPage();
    }

    public GridPagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setPageMargins(int rowMargin, int columnMargin) {
        setPadding(columnMargin, rowMargin, columnMargin, rowMargin);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int row, int col, boolean smoothScroll) {
        // Like the library, a row or column past the adapter's last one goes to its last one.
        mRow = Math.max(0, Math.min(row, mAdapter.getRowCount() - 1));
        mCol = Math.max(0, Math.min(col, mAdapter.getColumnCount(mRow) - 1));
        showCurrentPage();
        if (mListener != null)
            mListener.onPageSelected(mRow, mCol);
    }

    void showCurrentPage() {
        if (mPage != null)
            mAdapter.destroyItem(this, mRow, mCol, mPage);
        mPage = mAdapter.instantiateItem(this, mRow, mCol);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset,
                            int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }
}
