/*
 * Shows a swipeable row of post summaries from a server response, with a dot indicator under it.
 * The constructor inflates R.layout.most_visited_list, finds the pager and the indicator, and
 * passes the response to setData straight away, so the pages are fixed when the view is built.
 * MostVisitedAdapter creates one MostVisitedView per item when the pager asks for it and removes
 * that view when the pager releases it. Tapping a page opens that post through NavigationUtils.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ItemList;
import ir.lanveto.kowsarnet.service.domain.PostSummary2;
import ir.lanveto.kowsarnet.util.NavigationUtils;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class MostVisitedPager extends FrameLayout {
    private ViewPager pager;
    private CircleIndicator indicator;

    private void onPageSelected() {
        try{
        pager.getCurrentItem();
        }catch (Exception ex){

        }
    }

    /**
     * getResult().getItems() is read without checks, so the response must carry a result. The
     * adapter is set before the indicator is bound, so the pager already has its pages when the
     * indicator is attached.
     */
    private void setData(BaseResponse<ItemList<PostSummary2>> baseResponse) {

        pager.setAdapter(new MostVisitedAdapter(baseResponse.getResult().getItems()));
        indicator.setViewPager(pager);
    }

    /**
     * Keeps the caller's list by reference, and getCount returns its size, so 5 posts give 5
     * pages.
     */
    class MostVisitedAdapter extends PagerAdapter {
        private List<PostSummary2> pages;

        MostVisitedAdapter(List<PostSummary2> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            try{
            // Each page is a new MostVisitedView tagged with its position. It is added to the
            // container at full size and returned as the page key, which isViewFromObject matches
            // by identity and destroyItem removes. On any exception or OutOfMemoryError the stack
            // trace is printed and null is returned.
            MostVisitedView item = new MostVisitedView(container.getContext());
            item.setData(pages.get(position));
            item.setTag(position);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                        NavigationUtils.showPost(container.getContext(), pages.get(position).getPostId());

                }
            });
            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return item;
            }catch (Exception | OutOfMemoryError ex){
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public MostVisitedPager(Context context, BaseResponse<ItemList<PostSummary2>> baseResponse) {
        this(context, baseResponse, null);
    }

    public MostVisitedPager(Context context, BaseResponse<ItemList<PostSummary2>> baseResponse, AttributeSet attrs) {
        this(context, baseResponse, attrs, 0);
    }

    public MostVisitedPager(Context context, BaseResponse<ItemList<PostSummary2>> baseResponse, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        inflate(context, R.layout.most_visited_list, this);
        pager = (HackyViewPager) findViewById(R.id.view_pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        setData(baseResponse);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                MostVisitedPager.this.onPageSelected();
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }
}
