/*
 * Shows one onboarding page as a three-column grid of selectable channels beneath a header bar
 * whose next, back and skip controls call back to a listener. The page content, header layout,
 * plural and empty-text resources and listener are held in fields that onViewCreated reads, so
 * they need to be set before the view is created. onViewCreated builds the grid and its adapter,
 * fills the header container once, and a second later requests each channel's image in advance.
 * Tapping a channel cell flips its subscribed flag and redraws that cell, and getSelectedIds then
 * drives the header title and the next button's look from the selected count.
 */
package com.jalrelia.yidian.ui.guide;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalrelia.yidian.R;
import com.jalrelia.yidian.image.YdNetworkImageView;
import com.galriren.ui.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Channel2;
import unnamed.ChannelGroup2;
import unnamed.GridSpacingItemDecoration;
import unnamed.ImageLoader;
import unnamed.ImageRequestManager;
import unnamed.SessionManager;
import unnamed.UserChannelConfig;

public class OnboardingFragment extends Fragment {
    /**
     * Each callback is wired only to a control that the header layout actually contains.
     */
    public interface OnboardingListener {

        void onNextClick();
        void onBackClick();
        void onSkipClick();
    }
    @Bind(R.id.fragment_onboarding_recycler)
    RecyclerView mRecyclerView;

    @Bind(R.id.fragment_onboarding_header)
    ViewGroup mHeaderView;

    /**
     * Holds the channels plus the title and description shown in the grid header; when null, no
     * adapter is installed and the image preload does nothing.
     */
    ChannelGroup2 pageData;
    /**
     * Layout inflated into mHeaderView; it defaults to the one-page header and can be replaced
     * before the view is created.
     */
    int headerLayoutId = R.layout.onboarding_one_page_header;
    /**
     * Plural resource for the title once at least one channel is selected; it receives the
     * selected count both as quantity and as format argument.
     */
    int pluralRes;
    /**
     * Title text used when nothing is selected; 0 means the title is left unchanged.
     */
    int emptyTextRes;
    /**
     * These stay null until the header is added, and the click handler only updates them when both
     * are set.
     */
    TextView title;
    TextView next;
    OnboardingFragment.OnboardingListener listener;

    private UserChannelConfig settings = SessionManager.getInstance().getCurrentUserData();
    private ImageLoader imageLoader = ImageRequestManager.getInstance().imageLoader;

    /**
     * Right-hand icons for the next button: selectedIcon when at least one channel is chosen,
     * emptyIcon otherwise.
     */
    Drawable selectedIcon, emptyIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        // Binding here fills mRecyclerView and mHeaderView before onViewCreated uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pageData != null) {
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            mRecyclerView.setLayoutManager(layoutManager);
            int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.onboarding_padding_horizontal);
            int verticalPadding= getResources().getDimensionPixelOffset(R.dimen.onboarding_padding_vertical);
            final OnboardingAdapter adapter = new OnboardingAdapter();
            // Stable ids let RecyclerView match items through getItemId instead of by position.
            adapter.setHasStableIds(true);
            // The decoration gets the span count and the single header item so it can space
            // channel cells with the padding read above.
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), adapter.getHeaderCount(), horizontalPadding, verticalPadding));
            mRecyclerView.setAdapter(adapter);
            // the header spans the full row, every channel takes one cell
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int i) {
                    // Example: with 6 channels, position 0 is the header using all 3 spans, and
                    // positions 1 to 6 fill two rows of three.
                    return adapter.isHeader(i) ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        // The header is inflated on every call but only attached while the container is still
        // empty, so a second header is never stacked; title and next are assigned only in that
        // branch.
        View headerView = LayoutInflater.from(getContext()).inflate(headerLayoutId , mHeaderView, false);
        if (mHeaderView != null) {
            if (mHeaderView.getChildCount() == 0) {
                mHeaderView.addView(headerView);
                next= (TextView)headerView.findViewById(R.id.next);
                View back = headerView.findViewById(R.id.back);
                View skip = headerView.findViewById(R.id.skip);
                title = (TextView) headerView.findViewById(R.id.title);

                // Without a listener no click handlers are set; each handler reads the listener
                // field at click time.
                if (listener != null) {
                    if (next != null) {
                        next.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onNextClick();
                            }
                        });
                    }
                    if (back != null) {
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onBackClick();
                            }
                        });
                    }
                    if (skip != null) {
                        skip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onSkipClick();
                            }
                        });
                    }
                }
            }
        }

        // Both icons are loaded here so the adapter's click handler can swap them without
        // reloading.
        selectedIcon = getResources().getDrawable(R.drawable.onboarding_next_blue);
        emptyIcon = getResources().getDrawable(R.drawable.onboarding_next_gray);

        // Starts the title on the empty-state text, which relies on title having been found in the
        // header above.
        if (emptyTextRes != 0) {
            title.setText(emptyTextRes);
        }

        // preload the channel images shortly after the view is shown
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Requests use the same URL and arguments that bindItem later passes to
                        // setImageUrl; source channels use the buildImageUrl address, which
                        // matches bindItem only for subscribed ones.
                        if (pageData != null) {
                            for (Channel2 channel : pageData.channels) {
                                if (channel != null) {
                                    // Null entries are skipped here, but subscription and its type
                                    // must be non-null for every other channel.
                                    if (channel.subscription.type.equals("source")) {
                                        String imageUrl = buildImageUrl(channel);
                                        imageLoader.get(imageUrl, 0, true);
                                    } else {
                                        if (channel.imageUrl != null && channel.imageUrl.length() > 0) {
                                            imageLoader.get(channel.imageUrl, 5, false);
                                        } else {
                                            String imageUrl = buildImageUrl(channel);
                                            imageLoader.get(imageUrl, 0, true);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }, 1000
        );
    }

    /**
     * Position 0 is a header cell with the page title and description, followed by one cell per
     * channel; a later position maps to channel index position minus getHeaderCount.
     */
    final class OnboardingAdapter extends RecyclerView.Adapter {
        private int unselectedColor = 0xFFBBBBBB;
        private int selectedColor = 0xFFFFFFFF;
        private int shadowColor = 0xB2000000;
        private int overlayColor = 0x66000000;
        private boolean hasHeader = false;
        /**
         * These initializers read resources when the adapter is constructed, so it can only be
         * created while the fragment is attached.
         */
        private int selectedPadding = getResources().getDimensionPixelOffset(R.dimen.onboarding_item_selected_padding);
        private String titleFont = getResources().getString(R.string.font_proxima_nova_semi_bold);
        private String subtitleFont = getResources().getString(R.string.font_proxima_nova_semi_bold);
        private Drawable addIcon = getResources().getDrawable(R.drawable.onboarding_add);
        private Drawable checkIcon = getResources().getDrawable(R.drawable.onboarding_check);

        public OnboardingAdapter() {
            // Set to true here, so getHeaderCount is 1 and position 0 is always the header.
            hasHeader = true;
        }
        public boolean isHeader(int position) {
            return hasHeader && position == 0;
        }
        public int getHeaderCount() {
            return hasHeader ? 1 : 0;
        }
        public long getItemId(int position) {
            if (isHeader(position))
                return 0;
            else {
                // Example: position 3 maps to channel index 2, and its id is that channel's fromId
                // hash code.
                return pageData.channels.get(position - getHeaderCount()).fromId.hashCode();
            }
        }
        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header and 1 a channel cell; onCreateViewHolder switches on these
            // values.
            if (isHeader(position)) return 0; else return 1;
        }
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    View headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_onboarding_grid_header, parent, false);
                    TextView title = (TextView) headerView.findViewById(R.id.fragment_onboarding_title);
                    TextView description = (TextView) headerView.findViewById(R.id.fragment_onboarding_desc);
                    title.setText(pageData.title);
                    description.setText(pageData.description);
                    // The header holder has no cell views; onBindViewHolder never touches them
                    // because it skips the header position.
                    return new ItemHolder(headerView, null, null, null, null);
                case 1:
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.onboarding_list_item, parent, false);
                    YdNetworkImageView image = (YdNetworkImageView) view.findViewById(R.id.onboarding_image);
                    image.setDefaultImageResId(0);
                    CustomFontTextView title1 = (CustomFontTextView) view.findViewById(R.id.onboarding_title);
                    ImageView check = (ImageView) view.findViewById(R.id.onboarding_check);
                    View container = view.findViewById(R.id.onboarding_container);

                    return new ItemHolder(view,image,title1, check,container);
            }

            // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
            return null;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            if (!isHeader(position)) {
                final Channel2 channel = pageData.channels.get(position - getHeaderCount());
                bindItem(channel, holder);
                // The listener is replaced on every bind, so it always holds the channel and
                // holder of the current position.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the flag on the channel object in pageData, so getSelectedIds
                        // sees the change at once.
                        channel.subscribed = !channel.subscribed;
                        bindItem(channel, holder);
                        if (title != null && next != null) {
                            List<String> selected = getSelectedIds();
                            // Example: with two channels selected, the quantity form for 2 is
                            // chosen and 2 is substituted into it.
                            String str = getResources().getQuantityString(pluralRes, selected.size(), selected.size());
                            // The header state is recomputed from all channels rather than counted
                            // up or down, so it matches the flags however often cells are tapped.
                            if (selected.size() > 0) {
                                title.setText(str);
                                next.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedIcon, null );
                                next.setTextColor(getResources().getColor(R.color.particle_blue ));
                            } else {
                                next.setCompoundDrawablesWithIntrinsicBounds(null, null, emptyIcon, null );
                                next.setTextColor(getResources().getColor(R.color.particle_text_secondary));
                                if (emptyTextRes != 0) {
                                    title.setText(emptyTextRes);
                                }
                            }
                        }
                    }
                });
            }
        }

        final class ItemHolder extends RecyclerView.ViewHolder {

            YdNetworkImageView image;
            CustomFontTextView title;
            ImageView check;
            View container;

            public ItemHolder(View itemView, YdNetworkImageView image, CustomFontTextView title, ImageView check,View container) {
                super(itemView);
                this.image = image;
                this.title = title;
                this.check=check;
                this.container = container;
            }
        }   // end of itemholder

        /**
         * Redraws a cell from the channel's current subscribed flag; it is called on bind and
         * again after each tap.
         */
        void bindItem(Channel2 channel, ItemHolder holder) {
            if (channel.subscription.type.equals("source")) {
                holder.title.setVisibility(View.GONE);
                final boolean selected = channel.subscribed;
                holder.image.setImageDrawable(null);
                String imageurl = "http://static.galriren.com/chn/";
                // Source channels pick the image folder from the subscribed flag, n/ when
                // subscribed and m/ otherwise, then append fromId and .jpg; the subscribed address
                // equals what buildImageUrl produces.
                imageurl  += (channel.subscribed ? "n/" : "m/");
                imageurl += channel.fromId;
                imageurl += ".jpg";
                holder.image.setImageUrl(imageurl, 0, true);
                holder.check.setVisibility(selected ? View.VISIBLE : View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                // Other channels show a caption, preferring description and falling back to title.
                String caption = channel.description != null ? channel.description : channel.title;
                holder.title.setText(caption);
                holder.image.setImageDrawable(null);

                // A non-empty imageUrl is used directly; otherwise the address is built from
                // fromId.
                if (channel.imageUrl != null && channel.imageUrl.length() > 0) {
                    holder.image.setImageUrl(channel.imageUrl, 5, false);
                } else {
                    String imageurl = buildImageUrl(channel);
                    holder.image.setImageUrl(imageurl, 0, true);
                }
                final boolean selected = channel.subscribed;
                holder.check.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 6 channels give 7 items with the header; with no page data or channel list
            // the grid is empty, header included.
            return (pageData != null && pageData.channels != null) ? (pageData.channels.size() + getHeaderCount()) : 0;
        }
    }   // end of adapter

    /**
     * Returns the fromId of each subscribed channel in list order, or an empty list when there is
     * no page data or channel list.
     */
    public List<String> getSelectedIds() {
        List<String> result = new ArrayList<String>();
        if (pageData != null) {
            if (pageData.channels != null) {
                for (Channel2 channel : pageData.channels) {
                    if (channel.subscribed) {
                        result.add(channel.fromId);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds the image address from a fixed prefix, the channel's fromId and .jpg, always using
     * the n/ folder.
     */
    private static String buildImageUrl(Channel2 channel) {
        String imageurl = "http://static.galriren.com/chn/n/";
        imageurl += channel.fromId;
        imageurl += ".jpg";
        return imageurl;
    }
}
