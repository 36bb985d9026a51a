/*
 * Provides typed factories for list item views. Each maker holds a Context and builds a new view
 * on every makeView call. The view type V must be both a View and a DataView of the item type D it
 * displays. Because the interface extends ViewSwitcher.ViewFactory, any maker can also be handed
 * to a ViewSwitcher as its factory.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.view.View;
import android.widget.ViewSwitcher;

import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.view.CircleItemView;
import ir.lanveto.kowsarnet.view.GroupItemView;
import ir.lanveto.kowsarnet.view.MessageBoxItemView;
import ir.lanveto.kowsarnet.view.PeopleItemSearchView;
import ir.lanveto.kowsarnet.view.PostSimpleView;

public interface ViewMaker<V extends View & DataView<D>, D> extends ViewSwitcher.ViewFactory {
    /**
     * Builds GroupItemView instances for Group3 items.
     */
    public static class SearchItemViewMaker implements ViewMaker<GroupItemView, Group3> {
        private Context context;

        public SearchItemViewMaker(Context context) {
            this.context = context;
        }

        @Override
        public GroupItemView makeView() {
            return new GroupItemView(context);
        }
    }

    /**
     * Builds PeopleItemSearchView instances for User items.
     */
    public static class PeopleItemSearchViewMaker implements ViewMaker<PeopleItemSearchView, User> {
        private Context context;

        public PeopleItemSearchViewMaker(Context context) {
            this.context = context;
        }

        @Override
        public PeopleItemSearchView makeView() {
            return new PeopleItemSearchView(context);
        }
    }

    /**
     * Pairs CircleItemView with Group2 data.
     */
    public static class FeedItemViewMaker implements ViewMaker<CircleItemView, Group2> {
        private Context context;

        public FeedItemViewMaker(Context context) {
            this.context = context;
        }

        @Override
        public CircleItemView makeView() {
            return new CircleItemView(context);
        }
    }

    /**
     * Each call returns a fresh PostSimpleView for Post data; nothing is cached or reused.
     */
    public static class PostSimpleViewMaker implements ViewMaker<PostSimpleView, Post> {
        private Context context;

        public PostSimpleViewMaker(Context context) {
            this.context = context;
        }

        @Override
        public PostSimpleView makeView() {
            return new PostSimpleView(context);
        }
    }

    public static class MessageBoxItemViewMaker implements ViewMaker<MessageBoxItemView, Message> {
        private Context context;

        public MessageBoxItemViewMaker(Context context) {
            this.context = context;
        }

        @Override
        public MessageBoxItemView makeView() {
            return new MessageBoxItemView(context);
        }
    }

    /**
     * Narrows ViewFactory's return type from View to V, so callers get the typed view without a
     * cast.
     */
    @Override
    V makeView();
}
