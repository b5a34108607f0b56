/*
 * Abstract base fragment for a profile screen, shared by user profiles (owner id zero or above)
 * and communities (negative owner id). Its RecyclerView uses a merged adapter: a list of info
 * items (post counters, empty text, archive) comes first, then the wall entries supplied by the
 * parent list fragment. onAttach resolves the owner id from the arguments, falling back to the
 * current account, and every action keys on that id: messaging, subscriptions, feed bans, section
 * navigation, photo upload. Subclasses provide the header, stories view, info items and options
 * handling. Broadcasts and notification-center events reload the profile or refresh the menu; they
 * are registered on attach/create and released on detach/destroy.
 */
package com.vk.profile.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.appindexing.AppIndex;
import base.events.global.listeners.NotificationCenter;
import base.helpers.events.listeners.NotificationListener;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.AppBarLayout;
import com.vk.api.base.ApiCallbackDisposable;
import com.vk.api.base.ApiUtils;
import com.vk.api.groups.GroupsInvite;
import com.vk.api.newsfeed.NewsfeedAddBan;
import com.vk.api.newsfeed.NewsfeedDeleteBan;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.video.VideoLiveSubscribe;
import com.vk.api.wall.WallSubscribe;
import com.vk.bridges.AudioBridge;
import com.vk.bridges.AuthBridge;
import com.vk.bridges.ImageViewerBridge;
import com.vk.cameraui.builder.CameraBuilder;
import com.vk.cameraui.builder.CameraParams;
import com.vk.common.links.OpenFunctionsKt;
import com.vk.core.dialogs.actionspopup.ActionsPopup;
import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.core.extensions.RxExtKt;
import com.vk.core.preference.Preference;
import com.vk.core.ui.Provider;
import com.vk.core.ui.themes.MilkshakeHelper;
import com.vk.core.ui.themes.Themable;
import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ContextExtKt;
import com.vk.core.util.Optional;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.data.VKList;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.photo.Photo;
import com.vk.dto.profile.Address;
import com.vk.dto.profile.HeaderCatchUpLink;
import com.vk.dto.user.UserProfile;
import com.vk.emoji.Emoji;
import com.vk.fave.FaveController;
import com.vk.fave.entities.FaveMetaInfo;
import com.vk.fave.entities.FavePage;
import com.vk.hints.HintsManager;
import com.vk.im.ui.bridges.ImBridge;
import com.vk.im.ui.bridges.ImNavigation;
import com.vk.lists.AbstractPaginatedView;
import com.vk.lists.DiffListDataSet;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.lists.SimpleAdapter;
import com.vk.log.L;
import com.vk.music.common.MusicPlaybackLaunchContext;
import com.vk.music.fragment.MusicFragment;
import com.vk.music.fragment.MusicOwnerCatalogFragment;
import com.vk.music.player.PlayerModel;
import com.vk.music.podcasts.list.PodcastEpisodesListFragment;
import com.vk.music.podcasts.page.PodcastFragment;
import com.vk.navigation.DialogStackChangeListener;
import com.vk.navigation.Dismissed;
import com.vk.navigation.NavigationDelegate;
import com.vk.navigation.NavigationDelegateActivity;
import com.vk.navigation.NavigationDelegateProvider;
import com.vk.navigation.Navigator;
import com.vk.navigation.systembar.FragmentWithSystemTopBar;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.ProfileContract;
import com.vk.newsfeed.holders.posting.presenter.PostingItemPresenter;
import com.vk.newsfeed.posting.PostingFragmentBuilder;
import com.vk.profile.NewsSearchFragment;
import com.vk.profile.adapter.BaseInfoItem;
import com.vk.profile.adapter.InfoItemsAdapter;
import com.vk.profile.adapter.base.BaseItemsFactory;
import com.vk.profile.adapter.items.ViewInfoItem;
import com.vk.profile.data.ProfileStoriesController;
import com.vk.profile.tracking.CommunityScreenTracker;
import com.vk.profile.presenter.BaseProfilePresenter;
import com.vk.profile.presenter.UserPresenter;
import com.vk.profile.presenter.location.CommunityLocationController;
import com.vk.profile.ui.community.CommunityChatsFragment;
import com.vk.profile.ui.community.CommunityEventsFragment;
import com.vk.profile.ui.community.CommunityFragment;
import com.vk.profile.ui.community.adresses.CommunityAddressesFragment;
import com.vk.profile.ui.components.BaseProfileFragmentActionsMenuBuilder;
import com.vk.profile.ui.videos.CommunityVideoCatalogFragment;
import com.vk.profile.ui.videos.ProfileVideoCatalogFragment;
import com.vk.profile.ui.header.BaseHeaderView;
import com.vk.profile.ui.photos.ProfileMainPhotosFragment;
import com.vk.profile.ui.user.AdministratorProfileFragment;
import com.vk.profile.utils.AddressesUtils;
import com.vk.profile.view.ProfileStoriesView;
import com.vk.qrcode.QRViewUtils;
import com.vk.sharing.Sharing;
import com.vk.stat.scheme.SchemeStat;
import com.vk.stat.scheme.SchemeStatEx;
import com.vk.stories.StoriesController;
import com.vk.stories.StoryViewActivity;
import com.vk.stories.archive.StoryArchiveFragment;
import com.vk.toggle.FeatureManager;
import com.vk.toggle.Features;
import com.vk.utils.EntityLinkUtils;
import com.dalsaza.lite.ActivityUtils;
import com.dalsaza.lite.ImagePickerActivity;
import com.dalsaza.lite.PostPhotoActivity;
import com.dalsaza.lite.R;
import com.dalsaza.lite.api.ExtendedCommunityProfile;
import com.dalsaza.lite.api.ExtendedUserProfile;
import com.dalsaza.lite.api.ResultlessCallback;
import com.dalsaza.lite.api.podcasts.PodcastsSubscribe;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.auth.VKAuth;
import com.dalsaza.lite.fragments.ProfileFragment;
import com.dalsaza.lite.fragments.friends.FriendsFragment;
import com.dalsaza.lite.fragments.gifts.ProfileGiftsFragment;
import com.dalsaza.lite.fragments.market.MarketFragment;
import com.dalsaza.lite.fragments.board.BoardTopicsFragment;
import com.dalsaza.lite.fragments.documents.DocumentsFragmentBuilder;
import com.dalsaza.lite.fragments.groups.UserGroupsFragment;
import com.dalsaza.lite.fragments.subscriptions.SubscriptionsUserListFragment;
import com.dalsaza.lite.fragments.videos.VideoOwnerCatalogFragment;
import com.dalsaza.lite.general.fragments.GroupMembersFragment;
import com.dalsaza.lite.general.fragments.PostponedPostListFragment;
import com.dalsaza.lite.general.fragments.SuggestedPostListFragment;
import com.dalsaza.lite.ui.ToolbarHelper;
import com.dalsaza.lite.upload.Upload;
import com.dalsaza.lite.upload.UploadNotification;
import com.dalsaza.lite.upload.UploadTask;
import com.dalsaza.lite.upload.tasks.ProfilePhotoUploadTask;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import me.grishka.appkit.utils.MergeRecyclerAdapter;
import me.grishka.appkit.utils.V;
import me.grishka.appkit.views.UsableRecyclerView;

/**
 * The two type parameters tie the profile model to its presenter, so getPresenter() always returns
 * a presenter for the same profile type this fragment renders. Listener interfaces implemented
 * here are wired up in onCreateView (layout changes) and onActivityCreated (dialog stack).
 */
public abstract class BaseProfileFragment<Profile extends ExtendedUserProfile, P extends BaseProfilePresenter<Profile>> extends EntriesListFragment<P> implements ProfileContract<Profile>, FragmentWithSystemTopBar, View.OnLayoutChangeListener, Themable, DialogStackChangeListener {
    protected BaseHeaderView profileHeader;
    protected InfoItemsAdapter infoItemsAdapter;
    @Nullable
    protected NavigationDelegate navigationDelegate;
    protected BaseProfileFragmentActionsMenuBuilder actionsMenuBuilder;
    /**
     * Static, so it is shared by every profile fragment. applyTopInset writes the top system inset
     * here when a toolbar spacer exists, and 0 otherwise.
     */
    public static int headerTopOffset = 0;
    /**
     * Static width mode (0, 1 or 2) written by updateScreenMode. Because it is shared, the most
     * recently measured fragment decides the value for all instances, and onLayoutChange compares
     * against it to detect a mode switch.
     */
    public static int layoutWidthMode = 0;
    public static int headerType = 0;
    protected ViewInfoItem suggestedPostsItem;
    protected TextView emptyTextView;
    protected View headerView;
    protected View toolbarSpacer;
    protected View archiveTabView;
    protected ViewInfoItem postponedPostsItem;
    protected ViewInfoItem archiveItem;
    protected ViewInfoItem emptyTextItem;
    /**
     * Positive for users and negative for communities. Community API calls and builders receive
     * -ownerId, so an owner id of -42 becomes community 42. isUserProfile treats 0 as a user.
     */
    protected int ownerId;
    protected Profile profile;
    /**
     * Backs infoItemsAdapter, the first section of the merged adapter. Each insert or removal here
     * shifts the positions of every wall entry below it, and getItemsOffset counts these items for
     * that reason.
     */
    protected DiffListDataSet<BaseInfoItem> infoItemsDataSet = new DiffListDataSet<>();
    /**
     * Assigned only in createAdapter. getHeaderCount returns 0 while it is still null.
     */
    private MergeRecyclerAdapter mergeAdapter;
    protected ProfileContentBoundsController contentBoundsController;
    /**
     * Together with appIndexClient, set by indexProfileForSearch. onDestroy ends the indexed view
     * only when both are non-null.
     */
    private Uri appIndexUri;
    private GoogleApiClient appIndexClient;
    protected AppBarLayout appBarLayout;
    /**
     * Both suppliers are evaluated lazily, so the controller always sees the current activity and
     * owner id instead of values captured during construction. The id supplier negates ownerId to
     * get the positive community id.
     */
    protected final CommunityLocationController communityLocationController = new CommunityLocationController(new Function0<Activity>() {
        @Override
        public Activity invoke() {
            return getActivity();
        }
    }, new Function0<Integer>() {
        @Override
        public Integer invoke() {
            return -ownerId;
        }
    });
    /**
     * Breakpoints in pixels, converted from 640dp and 480dp in the constructor. updateScreenMode
     * compares outer widths against them with strict greater-than checks.
     */
    int mediumScreenWidth;
    int largeScreenWidth;
    /**
     * Reused buffers, so visibility checks during scrolling allocate nothing. isTargetVisible
     * fills viewVisibleRect, and showArchiveHintIfNeeded reads it afterwards to position the hint.
     */
    protected Rect parentVisibleRect = new Rect();
    protected Rect viewVisibleRect = new Rect();
    /**
     * Built during field initialisation from the presenter and the subclass's stories view. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private ProfileStoriesController storiesController = new ProfileStoriesController(getPresenter(), createStoriesView());
    /**
     * Only the transition to idle matters. Each time scrolling stops, the archive tab hint gets a
     * chance to appear.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled (final RecyclerView recyclerView, final int dx, final int dy){

        }

        @Override
        public void onScrollStateChanged ( final RecyclerView recyclerView, final int newState){
            // updateScrollHints calls this with a null RecyclerView, so the fragment's own list is
            // used as a fallback.
            RecyclerView rv = recyclerView != null ? recyclerView : getRecyclerView();
            if (newState == RecyclerView.SCROLL_STATE_IDLE && rv != null) {
                showArchiveHintIfNeeded(rv);
            }
        }
    };
    /**
     * Posting presenter that knows this profile's owner. It supplies the activity as context and
     * adds owner details to the posting builder. onViewCreated starts it.
     */
    protected PostingItemPresenter postingItemPresenter = new PostingItemPresenter(this) {
        @Nullable
        public Context getContext() {
            return BaseProfileFragment.this.getActivity();
        }

        @Override
        @NonNull
        protected PostingFragmentBuilder createBuilder() {
            PostingFragmentBuilder builder = super.createBuilder();
            // For a user, the second argument tells whether the owner is the logged-in account. A
            // community gets the whole loaded profile instead.
            if (BaseProfileFragment.this.isUserProfile()) {
                int id = BaseProfileFragment.this.ownerId;
                builder.setOwner(id, id == VKAccountManager.getCurrent().getUid());
            } else {
                builder.setOwnerProfile(BaseProfileFragment.this.ownerId, BaseProfileFragment.this.profile);
            }
            return builder;
        }

        // Needs a loaded profile, because the camera owner comes from profile.user.
        public void openPostingCamera() {
            FragmentActivity activity = BaseProfileFragment.this.getActivity();
            if (activity != null) {
                CameraParams.Builder builder = new CameraBuilder(BaseProfileFragment.this.getRef(), "posting");
                UserProfile user = BaseProfileFragment.this.profile.user;
                builder.setOwner(user.uid, user.fullName, user.photo);
                builder.open(activity);
            }
            // The tracking event is sent even when no activity was available and the camera did
            // not open.
            CommunityScreenTracker tracker = new CommunityScreenTracker(BaseProfileFragment.this.ownerId);
            tracker.setAction("posting");
            tracker.setSubject("story");
            tracker.track();
        }
    };
    /**
     * Registered for both tags in onCreate and removed in onDestroy. It changes only the favourite
     * flag and the options menu, not the header.
     */
    protected NotificationListener<Object> favePageListener = new NotificationListener<Object>() {
        @Override
        public void onNotification(int eventTag, int dstUserId, Object data) {
            // Other data types and other pages are ignored. Tag 1208 marks the profile as favorite
            // and 1209 clears it, so profile must already be loaded.
            if (data instanceof FavePage && ((FavePage) data).getOwnerId() == ownerId) {
                switch (eventTag) {
                    case 1208: {
                        profile.isFavorite = true;
                        updateMenu();
                        break;
                    }
                    case 1209: {
                        profile.isFavorite = false;
                        updateMenu();
                        break;
                    }
                }
            }
        }
    };
    /**
     * Each of the three actions reloads through the presenter, but only when the "id" extra equals
     * this owner id. A missing extra reads as 0, which never matches a resolved non-zero owner.
     */
    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            ProfileContract.Presenter presenter = (ProfileContract.Presenter) getPresenter();
            if ("com.vkontakte.android.USER_PHOTO_CHANGED".equals(intent.getAction())) {
                if (intent.getIntExtra("id", 0) == ownerId)
                    presenter.reload();
            } else if ("com.vkontakte.android.RELOAD_PROFILE".equals(intent.getAction())) {
                if (intent.getIntExtra("id", 0) == ownerId) {
                    presenter.reload();
                }
            } else if ("com.vkontakte.android.ACTION_GROUP_STATUS_CHANGED".equals(intent.getAction())) {
                if (intent.getIntExtra("id", 0) == ownerId) {
                    presenter.reload();
                }
            }
        }
    };
    /**
     * Shared click handler for header action buttons. Each button's tag must be a String (or null)
     * naming the action, and that string is passed to onActionClicked unchanged.
     */
    protected View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final String tag = (String) v.getTag();

            onActionClicked(v, tag);
        }
    };

    public BaseProfileFragment() {
        // Created but not stored anywhere
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tag = (String) v.getTag();

                openSection(tag);
            }
        };
        // Converts the breakpoints to pixels here because updateScreenMode compares them with
        // measured pixel sizes.
        largeScreenWidth = Screen.dp(640);
        mediumScreenWidth = Screen.dp(480);
    }

    /**
     * Used in screen titles for friends, groups and gifts. Tablets get first and last name; phones
     * get only the first name to save width.
     */
    public static String getDisplayName(Context context, ExtendedUserProfile p) {
        if (Screen.isTablet(context))
            return p.firstName + " " + p.lastName;
        return p.firstName;
    }

    /**
     * Uploads without cropping by passing -1 for all four crop edges. The task receives those
     * values as they are.
     */
    public static void uploadProfilePhoto(Context context, String photoFile, int ownerId, boolean byCamera) {
        uploadCroppedProfilePhoto(context, photoFile, ownerId, byCamera, -1, -1, -1, -1);
    }

    public static void uploadCroppedProfilePhoto(Context context, String photoFile, int ownerId, boolean byCamera, float croppedLeft, float croppedTop, float croppedRight, float croppedBottom) {
        // The notification's tap intent opens a view deep link built from the task's owner id. The
        // PendingIntent is marked immutable, so the system rejects changes to it from anyone it is
        // handed to.
        UploadTask task = new ProfilePhotoUploadTask(photoFile, ownerId, byCamera, croppedLeft, croppedTop, croppedRight, croppedBottom);
        UploadNotification.Info notification = new UploadNotification.Info(context.getString(2131888750), context.getString(2131888751), PendingIntent.getActivity(context, 0, new Intent("android.intent.action.VIEW", Uri.parse("vkontakte://profile/" + task.getOwnerId())), PendingIntent.FLAG_IMMUTABLE));
        // The notification is attached before the task starts, so it is in place when the upload
        // begins.
        Upload.setNotification(task, notification);
        Upload.start(task);
    }

    /**
     * A positive owner opens either the personal catalog (when it is the signed-in user) or
     * another user's catalog. Zero or a negative owner opens the community catalog; for example,
     * -5 goes to the community branch.
     */
    private void openVideoCatalog(String title, int ownerId, String entryPoint) {
        FragmentActivity activity = getActivity();
        if (ownerId > 0) {
            if (AuthBridge.get().isCurrentUser(ownerId)) {
                new ProfileVideoCatalogFragment.Builder(ownerId, title, entryPoint).go(activity);
            } else {
                new VideoOwnerCatalogFragment.Builder(ownerId, title, entryPoint).go(activity);
            }
        } else {
            new CommunityVideoCatalogFragment.Builder(ownerId, title, entryPoint).go(activity);
        }
    }

    /**
     * A counter item view may still belong to the RecyclerView from an earlier bind. Detaching it
     * here lets it be inserted again without Android's "child already has a parent" exception.
     * Null views and views without a parent are ignored.
     */
    private void removeFromParent(View view) {
        if (view == null) return;
        ViewParent p = view.getParent();
        if (p != null) {
            ((ViewGroup) p).removeView(view);
        }
    }

    // Modes: 0 - narrow or phone in portrait, 1 - medium width, 2 - wide
    private void updateScreenMode(int outerHeight, int outerWidth) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // A phone held in portrait (width not exceeding height) is always mode 0, whatever its
        // width. Otherwise the mode follows the width: a 700dp-wide tablet is above 640dp and gets
        // mode 2; a phone in landscape at 500dp is above 480dp and gets mode 1. Exactly 640dp gets
        // mode 1 because the checks are strict.
        boolean inVerticalGroup = !Screen.isTablet(activity) && outerWidth <= outerHeight;
        if (inVerticalGroup) {
            layoutWidthMode = 0;
        } else if (outerWidth > largeScreenWidth) {
            layoutWidthMode = 2;
        } else if (outerWidth > mediumScreenWidth) {
            layoutWidthMode = 1;
        } else {
            layoutWidthMode = 0;
        }
    }

    /**
     * The QR code encodes the profile's entity link and shows the user's photo with it. Exported
     * images use a fixed file-name prefix.
     */
    private void showQrCode() {
        String link = profile.user.photo;
        int subject = 2131889173;
        String entityId = EntityLinkUtils.INSTANCE.getLink(profile);
        String exportFileNamePrefix = "club";
        QRViewUtils.INSTANCE.showQrDialog(getContext(), entityId, subject, link, null, exportFileNamePrefix);
    }

    /**
     * Opens the camera with the QR scanner enabled, using the profile screen name as both the
     * referrer and the source.
     */
    private void openCamera() {
        String schemeRef = SchemeStatEx.getScreenName(SchemeStat.EventScreen.PROFILE);
        CameraParams.Builder builder = new CameraBuilder(schemeRef, schemeRef);
        builder.enableQrScanner();
        builder.open(getContext());
    }

    /**
     * Counts the list positions before the first wall entry, which is the offset of the entries
     * adapter inside the merged adapter. For example, 4 info items give 4.
     */
    public int getHeaderCount() {
        if (mergeAdapter == null) return 0;
        return mergeAdapter.getAdapterOffset(getEntriesAdapter());
    }
    /**
     * Negative counts are clamped to 0. The text is rewritten only while the view is disabled: a
     * count above zero uses the plural resource with the count (3 fills the plural form with 3),
     * and zero uses a fixed string.
     */
    public void setCounterText(int postponedCount) {
        if (postponedCount < 0) postponedCount = 0;
        TextView postponedView = headerView.findViewById(2131364583);
        if (!postponedView.isEnabled()) {

            if (postponedCount > 0) {
                postponedView.setText(getResources().getQuantityString(2131755168, postponedCount, postponedCount));
            } else {
                postponedView.setText(2131888484);
            }
        }
    }
    /**
     * Adds the info items above the wall to the parent's offset. If the parent reports 1 and there
     * are 4 info items, entries start at 5.
     */
    @Override
    public int getItemsOffset() {
        List<BaseInfoItem> items = getInfoItems();
        int count = items != null ? items.size() : 0;
        return super.getItemsOffset() + count;
    }
    /**
     * Also writes the id into the arguments, so onAttach reads the same owner when the fragment is
     * re-attached or recreated. When there are no arguments, only the field changes.
     */
    public void setOwnerId(int id) {
        ownerId = id;
        Bundle args = getArguments();
        if (args != null) {
            args.putInt("id", id);
        }
    }

    public void setEmptyTextRes(@StringRes int textRes) {
        if (emptyTextView != null)
            emptyTextView.setText(textRes);
    }

    /**
     * While detached it returns an empty observable, so subscribers complete without getting a
     * location.
     */
    @Override
    @NonNull
    public Observable<Optional<Location>> observeLocation() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return AddressesUtils.getLocation(activity);
        }

        return Observable.empty();
    }

    @Override
    public void onNavigationClick() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationDelegateActivity) {
            ((NavigationDelegateActivity) activity).handleNavigationClick();
        }
    }

    /**
     * Needs a loaded profile. Administrator profiles never show the empty text, and the contains
     * check keeps the item from being added twice.
     */
    public void addEmptyTextItemIfMissing() {
        if (UserPresenter.Companion.isAdministrator(profile.user.uid)) return;
        if (!infoItemsDataSet.contains(emptyTextItem))
            infoItemsDataSet.appendItem(emptyTextItem);
    }

    /**
     * With both counts positive, the postponed and suggested items form one joined block, with a
     * separator under the postponed item. Otherwise each uses block type 6. Then each item is
     * refreshed, inserted or removed according to its own count. Example: postponed 2 and
     * suggested 0 makes the postponed item standalone showing "2", and the suggested item is
     * removed.
     */
    public void updateCounterItems() {
        if (profile.postponedCount > 0 && profile.suggestedCount > 0) {
            postponedPostsItem.setSeparatorVisible(true);
            postponedPostsItem.setBlockType(2);
            suggestedPostsItem.setBlockType(4);
        } else {
            postponedPostsItem.setSeparatorVisible(false);
            postponedPostsItem.setBlockType(6);
            suggestedPostsItem.setBlockType(6);
        }
        if (profile.postponedCount > 0) {
            ((TextView) postponedPostsItem.getItemView().findViewById(2131362533)).setText(String.valueOf(profile.postponedCount));
            // An item already in the data set only needs a rebind notification. A missing item is
            // first detached from any old parent and then placed by insertInfoItem.
            int postponedIdx = infoItemsDataSet.indexOf(postponedPostsItem);
            if (postponedIdx >= 0) {
                infoItemsDataSet.notifyItemChangedAt(postponedIdx);
            } else {
                removeFromParent(postponedPostsItem.getItemView());
                insertInfoItem(postponedPostsItem);
            }
        } else {
            infoItemsDataSet.removeItem(postponedPostsItem);
        }
        // Both counter items are inflated from the same layout, so the suggested item's title and
        // icon are overwritten here to tell them apart.
        if (profile.suggestedCount > 0) {
            ((TextView) suggestedPostsItem.getItemView().findViewById(R.id.title)).setText(2131890091);
            ((ImageView) suggestedPostsItem.getItemView().findViewById(R.id.postings_icon)).setImageResource(2131232045);
            ((TextView) suggestedPostsItem.getItemView().findViewById(2131362533)).setText(String.valueOf(profile.suggestedCount));
            int suggestedIdx = infoItemsDataSet.indexOf(suggestedPostsItem);
            if (suggestedIdx >= 0) {
                infoItemsDataSet.notifyItemChangedAt(suggestedIdx);
            } else {
                removeFromParent(suggestedPostsItem.getItemView());
                insertInfoItem(suggestedPostsItem);
            }
        } else {
            infoItemsDataSet.removeItem(suggestedPostsItem);
        }
    }

    @NonNull
    public Rect applyTopInset(@NonNull Rect insetRect) {
        Toolbar toolbar = getToolbarView();
        ViewGroup.MarginLayoutParams lp;

        if (toolbar == null)
            return insetRect;
        lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        if (lp == null)
            return insetRect;

        View rootView = getView();
        if (rootView == null)
            return insetRect;

        lp.topMargin = insetRect.top;
        if (toolbarSpacer != null) {
            // The chained assignment stores the inset both as the spacer height and in the static
            // offset that other code reads.
            toolbarSpacer.getLayoutParams().height = headerTopOffset = insetRect.top;
        } else {
            headerTopOffset = 0;
        }
        rootView.requestLayout();
        return insetRect;
    }


    /**
     * Finds the view of the menu item added in onCreateOptionsMenu. It returns null until the
     * toolbar has shown the menu.
     */
    protected View getToolbarActionView(Activity activity) {
        Toolbar toolbar = getToolbarView();
        return toolbar.findViewById(R.id.menu_action_outer);
    }

    @NonNull
    protected View inflateHeader(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflater.inflate((MilkshakeHelper.isEnabled() ? 2131558889 : 2131558888), root, false);
    }

    @Override
    @NonNull
    public <R> Observable<R> withProgress(@NonNull Observable<R> source) {
        return RxExtKt.withProgress(source, getActivity());
    }

    /**
     * Ignores the view argument and always scrolls the list to its first position.
     */
    public void onScrollIdle(final View view) {
        scrollListToTop();
    }

    @Override
    public void onActionClicked(View v, String tag) {
        // Computed for every tag, but only the "options" branch passes it on, to onProfileAction.
        // Tags not handled below do nothing.
        String excludeOverlayKey = getOptionsData(v, tag);

        if ("message".equals(tag)) {
            ImNavigation bridge = ImBridge.get().getNavigation();
            FragmentActivity activity = getActivity();
            // A positive owner id opens the dialog as a profile page; zero or negative opens it as
            // a community page.
            String type = ownerId > 0 ? "profile_page" : "community_page";
            bridge.openDialog(activity, ownerId, null, type, "vkapp_profile_page");
        } else if ("options".equals(tag)) {
            onProfileAction(v, excludeOverlayKey);
        } else if ("photo".equals(tag)) {
            Intent intent = new Intent(getActivity(), PostPhotoActivity.class);
            intent.putExtra("option", 0);
            startActivity(intent);
        } else if ("notification".equals(tag)) {
            ActionsPopup.Builder popupBuilder = new ActionsPopup.Builder(v, true, VKThemeHelper.getAttrColor(2130968610));
            popupBuilder.addAction((profile.wallSubscribed ? 2131890175 : 2131890078), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    toggleWallSubscription();
                    return Unit.INSTANCE;
                }
            });

            // The podcast and live-video toggles are offered only if the profile has that content
            // and is not deleted. A ban hides them unless the user is already subscribed, so a
            // banned profile still offers unsubscribing. The wall toggle is always offered.
            if (profile.hasPodcasts && !profile.isDeleted() && (profile.banInfo == null || profile.podcastsSubscribed)) {
                popupBuilder.addAction((profile.podcastsSubscribed ? 2131890174 : 2131890077), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        togglePodcastSubscription();
                        return Unit.INSTANCE;
                    }
                });
            }
            if (profile.hasLiveVideos && !profile.isDeleted() && (profile.banInfo == null || profile.liveSubscribed))
                popupBuilder.addAction((profile.liveSubscribed ? 2131887457 : 2131887458), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        toggleVideoSubscription();
                        return Unit.INSTANCE;
                    }
                });
            popupBuilder.show(false);
        }
    }

    /**
     * Needs a visible archive tab that sits well inside the list, and HintsManager must still
     * allow this hint. The order of the checks matters: isTargetVisible fills viewVisibleRect,
     * which then sets the hint bounds, shrunk by 16dp on every side.
     */
    public void showArchiveHintIfNeeded(RecyclerView recyclerView) {
        if (archiveTabView != null && archiveTabView.getVisibility() == View.VISIBLE
                && isTargetVisible(recyclerView, archiveTabView) && HintsManager.shouldShow("profile:archive_tab")) {
            int inset = V.dp(16.0F);
            Rect rect = viewVisibleRect;
            (new HintsManager.HintRequest("profile:archive_tab",
                    new Rect(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset)))
                    .show(ContextExtKt.toActivity(recyclerView.getContext()));
        }
    }

    @Override
    public void playTrack(@Nullable MusicTrack newTrack) {
        if (!VKAuth.ensureAuthorized(getActivity())) {
            return;
        }

        if (newTrack == null) {
            newTrack = profile.audioStatus;
        }

        if (newTrack != null) {
            final MusicPlaybackLaunchContext launchContext =
                    isUserProfile()
                            ? MusicPlaybackLaunchContext.USER_STATUS
                            : MusicPlaybackLaunchContext.GROUP_STATUS;

            final PlayerModel playerModel = getPlayerModel();
            // Playback restarts only for a different track. Tapping the status that is already
            // playing just opens the player.
            if (!playerModel.isCurrentTrack(newTrack)) {
                playerModel.play(newTrack, Collections.singletonList(newTrack), launchContext);
            }

            AudioBridge.get().openPlayer(getActivity());
        }
    }

    @Override
    public void openPhotoViewer(@NonNull VKList<Photo> photoList, @NonNull BaseProfilePresenter<?>.ViewerCallback listener) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        listener.setViewer(ImageViewerBridge.get().show(0, photoList, activity, listener));
    }

    @Override
    public void openAddress(@NonNull Address address, boolean selected) {
        CommunityAddressesFragment.Builder builder = new CommunityAddressesFragment.Builder(-ownerId, profile.photoUrl, address);
        builder.setSelected(selected);
        builder.goFrom(this);
    }

    @Override
    public void unregisterDismissed(@NonNull Dismissed listener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationDelegateProvider) {
            ((NavigationDelegateProvider) activity).getNavigationDelegate().removeDismissed(listener);
        }
    }
    /**
     * The ALL and OWNER buttons show the selection only while enabled. The archive tab always
     * does. The search icon is shown and the three dots hidden, the reverse of showWallControls.
     */
    public void setWallMode(@NonNull ProfileContract.Presenter.WallMode mode) {
        View countingButton = headerView.findViewById(2131364583);
        if (countingButton.isEnabled()) {
            countingButton.setSelected(mode == ProfileContract.Presenter.WallMode.ALL);
        }
        View myButton = headerView.findViewById(R.id.my_posts_view);
        if (myButton.isEnabled()) {
            myButton.setSelected(mode == ProfileContract.Presenter.WallMode.OWNER);
        }
        headerView.findViewById(R.id.archive_tab).setSelected(mode == ProfileContract.Presenter.WallMode.ARCHIVE);
        headerView.findViewById(R.id.wall_tree_dots).setVisibility(View.INVISIBLE);
        headerView.findViewById(R.id.wall_search_icon).setVisibility(View.VISIBLE);
    }

    // Inserts before the suggested posts item when it directly precedes item 2131364588, else appends
    protected void insertInfoItem(ViewInfoItem item) {
        // Walking backwards, the last item with view id 2131364588 becomes the target. On the next
        // step, if the item just above it is the suggested posts item, the target moves up by one;
        // either way the loop stops. Example: [A, suggested, X, B] finds X at 2, then moves to 1,
        // so the new item lands before suggested. With [A, X] it lands at 1, before X. Without X
        // it is appended.
        int targetPosition = -1;
        if (infoItemsDataSet.size() > 0) {
            for (int at = infoItemsDataSet.size() - 1; at >= 0; at--) {
                int viewId = infoItemsDataSet.getItemAt(at).getViewId();
                if (viewId == 2131364588) {
                    targetPosition = at;
                }
                if (targetPosition == at + 1) {
                    if (viewId == R.id.suggested_posts_item)
                        targetPosition = at;
                    break;
                }
            }
        }
        if (targetPosition >= 0) {
            infoItemsDataSet.insertItem(targetPosition, item);
        } else {
            infoItemsDataSet.appendItem(item);
        }
    }

    @Override
    public void onLocationUpdated(@Nullable Profile profile, @Nullable Location location) {
        communityLocationController.clear();
        if (profile instanceof ExtendedCommunityProfile) {
            communityLocationController.show(location, (ExtendedCommunityProfile) profile);
        }
    }
    /**
     * Two-line title mode: the single-line title is hidden, and the title (with emoji rendered)
     * and subtitle are shown. The toolbar's own title is blanked so it does not draw over them.
     * setTitle switches back.
     */
    public void setHeaderTexts(@Nullable CharSequence title, @Nullable CharSequence userName) {
        Toolbar toolbar = getToolbarView();
        if (toolbar != null)
            toolbar.setTitle("");
        View root = getView();
        if (root != null) {
            TextView titleView;
            titleView = root.findViewById(R.id.header_center_text_simple);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            titleView = root.findViewById(R.id.header_center_text);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(Emoji.instance().replaceEmoji(title));
            }
            titleView = root.findViewById(R.id.header_center_subtext);
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(userName);
            }
        }
    }

    /**
     * Fills both shared rects as a side effect. The target counts as visible only if it is
     * non-empty, lies inside the parent, and is at least its own height away from both of the
     * parent's edges. Example: parent 0–1000 and target 400–450 (height 50) passes; a target at
     * 20–70 fails because 20 is not greater than 50.
     */
    protected boolean isTargetVisible(final View parent, final View target) {
        parent.getGlobalVisibleRect(parentVisibleRect);
        target.getGlobalVisibleRect(viewVisibleRect);

        return viewVisibleRect.height() > 0
                && viewVisibleRect.width() > 0
                && parentVisibleRect.contains(viewVisibleRect)
                && viewVisibleRect.top - parentVisibleRect.top > viewVisibleRect.height()
                && parentVisibleRect.bottom - viewVisibleRect.bottom > viewVisibleRect.height();
    }
    @Override
    public void showRefreshing() {
        AbstractPaginatedView paginatedView = getPaginatedView();
        if (paginatedView != null) {
            paginatedView.showRefreshing();
        }
    }

    public void hideArchiveItem() {
        if (archiveItem != null) {
            infoItemsDataSet.removeItem(archiveItem);
        }
    }

    protected abstract void onProfileAction(View view, String action);

    @Override
    public void registerDismissed(@NonNull Dismissed listener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationDelegateProvider) {
            ((NavigationDelegateProvider) activity).getNavigationDelegate().addDismissed(listener);
        }
    }

    public void onTabSelected(int position) {

    }

    @Override
    public void hideRefreshing() {
        AbstractPaginatedView paginatedView = getPaginatedView();
        if (paginatedView != null) {
            paginatedView.hideRefreshing();
        }
    }

    @Override
    public void updateScrollHints() {
        scrollListener.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_IDLE);
    }

    protected abstract void rebuildInfoItems();

    @Override
    public void onWallLoaded() {
    }

    @Override
    public Toolbar getToolbar() {
        return getToolbarView();
    }

    /**
     * Copies the entity link as a plain-text clip and confirms with a toast. requireActivity
     * throws when detached. Without a clipboard service, nothing happens and no toast appears.
     */
    public void copyProfileLink() {
        if (profile == null) return;
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("VK link", EntityLinkUtils.INSTANCE.getLink(profile)));
            ToastUtils.showToast(2131887585);
        }
    }

    public List<BaseInfoItem> getInfoItems() {
        return infoItemsDataSet.getItems();
    }

    @NonNull
    @Override
    public SimpleAdapter<?, RecyclerView.ViewHolder> createAdapter() {
        mergeAdapter = new ProfileMergeRecyclerAdapter();
        infoItemsAdapter = new InfoItemsAdapter(infoItemsDataSet);
        mergeAdapter.addAdapter(infoItemsAdapter);
        mergeAdapter.addAdapter(getEntriesAdapter());

        return mergeAdapter;
    }

    /**
     * Hook for subclasses. By default no extra data goes with the "options" action.
     */
    protected String getOptionsData(View v, String tag) {
        return null;
    }

    @Override
    public void showError(@NonNull Throwable throwable) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        String errorText = ApiUtils.getErrorText(requireContext(), throwable);
        if (throwable instanceof VKApiExecutionException) {
            int code = ((VKApiExecutionException) throwable).getCode();
            if (code == 14) {
                L.error(throwable);
                return;
            } else if (code == 15) {
                errorText = getString(2131888630);
            } else if (code == 17 || code == 24) {
                L.error(throwable);
                return;
            }
        }
        new VkAlertDialog.Builder(activity)
                .setTitle(2131886953)
                .setMessage(errorText)
                .setPositiveButton(2131888569, (DialogInterface.OnClickListener) null).show();
    }

    /**
     * The deltas can be negative, and the counts are not clamped. updateCounterItems removes an
     * item once its count reaches zero or below. Only on the user's own profile is the new
     * postponed count saved, and commit writes it synchronously.
     */
    public void addCounts(int postponedInc, int suggestedInc) {
        profile.postponedCount += postponedInc;
        profile.suggestedCount += suggestedInc;
        updateCounterItems();
        if (ownerId == VKAccountManager.getCurrent().getUid()) {
            Preference.getSharedPreferences().edit().putInt("postponed_count", profile.postponedCount).commit();
        }
    }

    protected abstract ProfileStoriesView createStoriesView();

    /**
     * A zero owner id counts as a user. Only negative ids are communities.
     */
    protected boolean isUserProfile() {
        return ownerId >= 0;
    }

    /**
     * Any failure, such as no app that can handle the view intent, ends in an error toast instead
     * of a crash.
     */
    protected void openProfileInBrowser() {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(EntityLinkUtils.INSTANCE.getLink(profile))));
        } catch (Throwable ignored) {
            ToastUtils.showToast(2131886969);
        }
    }

    @Override
    public BaseHeaderView getProfileHeader() {
        return profileHeader;
    }

    public boolean allowsHintOverlay() {
        return true;
    }

    /**
     * On your own profile the toolbar action opens the QR scanner camera. On anyone else's it
     * shows that profile's QR code.
     */
    protected void showShareOrQr() {
        boolean isCurrentUserProfile = VKAccountManager.getCurrent().getUid() == ownerId;
        if (isCurrentUserProfile) {
            openCamera();
        } else {
            showQrCode();
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        RecyclerPaginatedView paginatedView = getPaginatedView();
        if (paginatedView != null) {
            paginatedView.setSwipeRefreshEnabled(enabled);
        }
    }
    protected void openStoryArchive() {
        new StoryArchiveFragment.Builder().go(getContext());
    }

    /**
     * A user's first name is passed for the search title. Communities pass null.
     */
    protected void openNewsSearch() {
        NewsSearchFragment.NewsSearchBuilder builder = NewsSearchFragment.forOwner(ownerId);
        builder.setOwnerName(isUserProfile() ? profile.firstName : null);
        builder.go(getActivity());
    }

    protected void scrollListToTop() {
        RecyclerView rv = getRecyclerView();
        if (rv != null) {
            rv.scrollToPosition(0);
        }
    }

    @Override
    public void onStatusUpdated(@NonNull String s) {
        updateHeader();
        getPresenter().updateProfile(getContext());
    }

    /**
     * Communities with a non-zero groupAccess are skipped, while users are always indexed. The
     * client connects and records a view whose app and web URIs end with the screen name. The
     * title is the full name for communities and first plus last name for users. onDestroy ends
     * the view.
     */
    protected void indexProfileForSearch() {
        if (!isUserProfile() && profile.groupAccess != 0)
            return;
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(getActivity());
        clientBuilder.addApi(AppIndex.API);
        appIndexClient = clientBuilder.build();
        appIndexClient.connect();

        Uri appUri = Uri.parse("android-app://com.dalsaza.lite/vkontakte/m.vk.com/");
        Uri webUri = Uri.parse("https://vk.com/");
        ArrayList appIndexingLinks = new ArrayList<>();
        String title;
        if (!isUserProfile()) {
            title = profile.user.fullName;
        } else {
            title = profile.user.firstName + " " + profile.user.lastName;
        }
        appIndexUri = appUri.buildUpon().appendPath(profile.screenName).build();
        Uri webIndexUri = webUri.buildUpon().appendPath(profile.screenName).build();
        AppIndex.AppIndexApi.view(appIndexClient, getActivity(), appIndexUri, title, webIndexUri, appIndexingLinks);
    }

    public void setProfileWebsite(String website) {
        if (profile == null) return;
        profile.site = website;
    }

    public void shareProfile() {
        if (profile == null) return;
        String link = EntityLinkUtils.INSTANCE.getLink(profile);

        Sharing.from(getContext()).share(link);
    }

    public void showWallControls() {
        if (headerView == null) return;
        headerView.findViewById(R.id.wall_tree_dots).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.wall_search_icon).setVisibility(View.GONE);
    }

    protected void addToFaves() {
        FaveController.toggleFave(getContext(), profile, new FaveMetaInfo(null, SchemeStatEx.getScreenName(SchemeStat.EventScreen.PROFILE), null, null));
    }

    /**
     * Only receivers holding the app's data permission get this broadcast. The owner id goes in
     * the "uid" extra.
     */
    protected void sendProfileUpdated(int id) {
        Intent intent = new Intent("com.vkontakte.android.ACTION_PROFILE_UPDATED");
        intent.putExtra("uid", id);
        AppContextHolder.context.sendBroadcast(intent, "com.dalsaza.lite.permission.ACCESS_DATA");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof NavigationDelegateProvider) {
            navigationDelegate = ((NavigationDelegateProvider) getActivity()).getNavigationDelegate();
            navigationDelegate.addDialogStackListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3901 is the photo picker started by openPhotoPicker. A missing crop extra reads
        // as 0.
        if (requestCode == 3901 && resultCode == Activity.RESULT_OK) {
            float cropLeft = data.getFloatExtra("cropLeft", 0);
            float cropTop = data.getFloatExtra("cropTop", 0);
            float cropRight = data.getFloatExtra("cropRight", 0);
            float cropBottom = data.getFloatExtra("cropBottom", 0);
            uploadCroppedProfilePhoto(getActivity(), data.getStringExtra("file"), ownerId, data.getBooleanExtra("by_camera", false), cropLeft, cropTop, cropRight, cropBottom);
        }
        // Result 1 for the same request carries a chosen option: 0 opens the current photo, and 1
        // asks for confirmation before deleting it.
        if (requestCode == 3901 && resultCode == 1) {
            int option = data.getIntExtra("option", 0);
            if (option == 0) {
                getPresenter().openPhoto(getActivity());
            }
            if (option == 1) {
                new VkAlertDialog.Builder(getActivity())
                        .setTitle(2131886714)
                        .setMessage(2131886787)
                        .setPositiveButton(2131891443, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                getPresenter().deletePhoto();
                            }
                        })
                        .setNegativeButton(2131888452, null)
                        .show();
            }
        }
        if (requestCode == 3902 && resultCode == Activity.RESULT_OK) {
            ToastUtils.showToast(2131889116);
            getPresenter().refreshAfterResult();
        }
        if (requestCode == 3903 && resultCode == Activity.RESULT_OK) {
            // The picked user is invited to community -ownerId. The success toast appears only
            // while the fragment is still attached.
            UserProfile userProfile = data.getParcelableExtra("user");
            ApiCallbackDisposable disposable = new GroupsInvite(-ownerId, userProfile.uid)
                    .withCallback(new ResultlessCallback(getActivity()) {
                        @Override
                        public void onSuccess() {
                            if (BaseProfileFragment.this.getActivity() != null) {
                                ToastUtils.showToast(2131887528);
                            }
                        }
                    });
            disposable.bindProgress(getActivity());
            disposable.execute();
        }

        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            getPresenter().reload();
        }
        // The parent handles every result as well, after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Must run before super.onAttach so the owner id is known during attach. A missing id with
        // no access key resolves to the current account.
        ownerId = getArguments().getInt("id", 0);
        String accessKey = getArguments().getString("access_key");
        if (ownerId == 0 && TextUtils.isEmpty(accessKey))
            ownerId = VKAccountManager.getCurrent().getUid();
        if (ownerId != 0) {
            sendProfileUpdated(ownerId);
            // The screen name is the prefix followed by the signed id, so a community with owner
            // id -45 gets "club-45".
            String profileScreen = isUserProfile() ? "id" : "club";
            ActivityUtils.setScreenName(activity, profileScreen + ownerId);
        }
        setHasOptionsMenu(true);
        super.onAttach(activity);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vkontakte.android.USER_PHOTO_CHANGED");
        intentFilter.addAction("com.vkontakte.android.RELOAD_PROFILE");
        intentFilter.addAction("com.vkontakte.android.ACTION_GROUP_STATUS_CHANGED");
        // Registered on the application context with the data permission and not exported, so only
        // this app's permitted broadcasts reach it. onDetach unregisters it.
        AppContextHolder.context.registerReceiver(profileUpdateReceiver, intentFilter, "com.dalsaza.lite.permission.ACCESS_DATA", null, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Decoration depends on the configuration, so it is recomputed without animation.
        getListDecorator().update(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storiesController.register();
        // Both fave tags go to the same listener. onDestroy removes it once for all tags.
        NotificationCenter.getInstance().addListener(1208, favePageListener);
        NotificationCenter.getInstance().addListener(1209, favePageListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, R.id.menu_action_outer, 0, "");
        item.setIcon(VKThemeHelper.getTintedDrawable(2131232215, 2130970048));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The width mode has to be known before rebuildInfoItems runs at the end of this method.
        updateScreenMode(Screen.getHeight(activity), Screen.getWidth(activity));
        View root = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView instanceof UsableRecyclerView) {
            ((UsableRecyclerView) recyclerView).setInterceptHorizontalScrollTouches(false);
        }
        // Init empty text view
        emptyTextView = new TextView(getActivity());
        emptyTextView.setText(2131891411);
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setPadding(Screen.toPx(16), Screen.toPx(32), Screen.toPx(16), Screen.toPx(32));
        emptyTextView.setTextSize(15);
        emptyTextView.setTextColor(ContextCompat.getColor(getActivity(), 2131099870));
        emptyTextView.setId(R.id.empty_text);
        emptyTextItem = new ViewInfoItem(emptyTextView);

        headerView = inflater.inflate((MilkshakeHelper.isEnabled() ? 2131559625 : 2131559624), container, false);
        if (MilkshakeHelper.isEnabled()) {
            headerView.setBackground(getContext().getDrawable(2131233220));
        }
        // The wall tabs only forward a mode to the presenter. setWallMode updates their selected
        // state when the presenter reports back. ALL starts selected.
        headerView.findViewById(2131364583).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().setWallMode(ProfileContract.Presenter.WallMode.ALL);
            }
        });
        headerView.findViewById(R.id.my_posts_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().setWallMode(ProfileContract.Presenter.WallMode.OWNER);
            }
        });
        archiveTabView = headerView.findViewById(R.id.archive_tab);
        archiveTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().setWallMode(ProfileContract.Presenter.WallMode.ARCHIVE);
            }
        });
        headerView.findViewById(R.id.wall_tree_dots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsSearch();
            }
        });

        headerView.findViewById(2131364583).setSelected(true);
        RecyclerPaginatedView recyclerPaginatedView = getPaginatedView();
        RecyclerView rv = recyclerPaginatedView != null ? recyclerPaginatedView.getRecyclerView() : null;
        // The RecyclerView is passed only for layout params; the views are not attached, and a
        // null parent is allowed. Both counter items share the layout, and the ids set next tell
        // them apart (insertInfoItem looks for the suggested id).
        postponedPostsItem = new ViewInfoItem(getActivity().getLayoutInflater().inflate(2131559619, rv, false));

        suggestedPostsItem = new ViewInfoItem(getActivity().getLayoutInflater().inflate(2131559619, rv, false));

        postponedPostsItem.getItemView().setId(R.id.postponed_posts_item);
        suggestedPostsItem.getItemView().setId(R.id.suggested_posts_item);
        postponedPostsItem.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PostponedPostListFragment.Builder(ownerId).go(getActivity());
            }
        });
        suggestedPostsItem.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SuggestedPostListFragment.Builder(ownerId).go(getActivity());
            }
        });
        // This listener lets onLayoutChange rebuild the info items when the width mode changes.
        root.addOnLayoutChangeListener(this);

        // Runs last because subclasses need the counter items, the empty text item and the header
        // view created above.
        rebuildInfoItems();
        updateHeader();

        getListDecorator().update(false);
        appBarLayout = root.findViewById(R.id.appbar);
        return root;
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeListener(favePageListener);

        storiesController.unregister();

        // Ends the app-index view only if indexing actually started, then disconnects the client.
        if (appIndexClient != null && appIndexUri != null) {
            AppIndex.AppIndexApi.viewEnd(appIndexClient, getActivity(), appIndexUri);
            appIndexClient.disconnect();
        }

        if (navigationDelegate != null) {
            navigationDelegate.removeDialogStackListener(this);
            navigationDelegate = null;
        }
        communityLocationController.clear();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so a failure is logged
            // instead of crashing detach.
            AppContextHolder.context.unregisterReceiver(profileUpdateReceiver);
        } catch (Exception exc) {
            L.error(exc);
        }
        super.onDetach();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Acts only when the width mode actually changes. The counter views are detached, the
        // first visible adapter position and its top offset are saved, and after the rebuild the
        // list scrolls back there. Example: position 3 with top -120 is restored as position 3 at
        // -120.
        int oldMode = layoutWidthMode;
        updateScreenMode(v.getMeasuredHeight(), v.getMeasuredWidth());
        if (layoutWidthMode != oldMode) {
            int offset = 0;
            int firstVisiblePosition = 0;
            removeFromParent(postponedPostsItem.getItemView());
            removeFromParent(suggestedPostsItem.getItemView());

            RecyclerPaginatedView recyclerPaginatedView = getPaginatedView();
            RecyclerView rv = recyclerPaginatedView != null ? recyclerPaginatedView.getRecyclerView() : null;
            boolean hasChildren = rv != null && rv.getChildCount() > 0;
            if (hasChildren) {
                View topChild = rv.getChildAt(0);
                firstVisiblePosition = rv.getChildAdapterPosition(topChild);
                offset = topChild.getTop();
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition, offset);
            }
            rebuildInfoItems();
            updateHeader();
            if (rv != null)
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition, offset);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the outer action has behaviour, but the method returns true for every item, which
        // marks any selection as handled.
        if (item.getItemId() == R.id.menu_action_outer) {
            showShareOrQr();
        }
        return true;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerPaginatedView recyclerPaginatedView = getPaginatedView();
        RecyclerView recyclerView = recyclerPaginatedView != null ? recyclerPaginatedView.getRecyclerView() : null;
        contentBoundsController = new ProfileContentBoundsController(recyclerPaginatedView);
        toolbarSpacer = view.findViewById(R.id.toolbar_spacer);
        Toolbar toolbar = getToolbarView();
        if (toolbar != null) {
            toolbar.setOnClickListener(new ToolbarClickListener(this));
        }
        if (ToolbarHelper.shouldHideNavigationIcon(this, toolbar)) {
            toolbar.setNavigationIcon(null);
        }
        if (recyclerView != null) {
            // A pool size of zero keeps no spare views of this type for reuse, so info rows are
            // rebuilt instead of rebinding a view taken from another item.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(R.id.info_list_item_layout, 0);
            // The decoration asks for the items each time, so it always sees the current data set
            // rather than a snapshot.
            BaseItemsFactory.Companion.setupDecoration(recyclerView, new Function0<List<BaseInfoItem>>() {
                @Override
                public List<BaseInfoItem> invoke() {
                    return infoItemsDataSet.getItems();
                }
            });
        }
        postingItemPresenter.onStart();
        RecyclerPaginatedView paginatedView = getPaginatedView();
        if (paginatedView != null) {
            if (paginatedView.getRecyclerView() != null) {
                paginatedView.getRecyclerView().addOnScrollListener(scrollListener);
            }
        }
    }

    protected void toggleVideoSubscription() {
        // Asks the server for the opposite of the current state. The local flag flips only after
        // success. Menu, toast and header (header only with Milkshake) update only if an activity
        // existed when the call started. The progress indicator appears only after 400 ms.
        final FragmentActivity activity = getActivity();
        ApiCallbackDisposable disposable = new VideoLiveSubscribe(ownerId, !profile.liveSubscribed)
                .withCallback(new ResultlessCallback(activity) {
                    @Override
                    public void onSuccess() {
                        profile.liveSubscribed = !profile.liveSubscribed;
                        if (activity != null) {
                            BaseProfileFragment.this.updateMenu();
                            ToastUtils.showToast(BaseProfileFragment.this.getString(profile.liveSubscribed ? 2131890300 : 2131890301));
                            if (MilkshakeHelper.isEnabled()) {
                                BaseProfileFragment.this.updateHeader();
                            }
                        }
                    }
                });
        disposable.bindProgressDelayed(activity, 400);
        disposable.execute();
    }

    @Override
    public void openSection(String entryPoint) {
        FragmentActivity activity = getActivity();
        // String.valueOf turns a null entry point into "null", which matches no case, so the
        // switch never throws and does nothing.
        switch (String.valueOf(entryPoint)) {
            case "stories":
                Intent intent = new Intent(activity, StoryViewActivity.class);
                intent.putExtra("stories_containers", profile.storiesContainers);
                intent.putExtra("source_type", StoriesController.SourceType.PROFILE);
                intent.putExtra("ref", getRef());
                intent.putExtra("global_layout_listener", true);
                startActivity(intent);
                break;
            case "photos":
                Bundle photoParams = new Bundle();
                photoParams.putInt("uid", ownerId);
                photoParams.putBoolean("need_system", true);
                photoParams.putString("user_name_ins", profile.nameIns);
                // Viewing the user's photos is allowed only for a user profile whose "user_photos"
                // counter exists and is positive.
                photoParams.putBoolean("can_view_user_photos", isUserProfile() && profile.counters.containsKey("user_photos") && profile.getCounter("user_photos") > 0);
                photoParams.putString("source", "profile");
                photoParams.putBoolean("show_new_tags", true);
                new Navigator(ProfileMainPhotosFragment.class, photoParams).go(activity);
                break;
            case "market":
                new MarketFragment.Builder(ownerId).go(activity);
                break;
            case "mutual_friends":
                FriendsFragment.Builder friendsFragmentBuilder = new FriendsFragment.Builder();
                friendsFragmentBuilder.setUserId(ownerId);
                friendsFragmentBuilder.setTitle(getResources().getString(2131887196, getDisplayName(activity, profile)));
                friendsFragmentBuilder.setMutual(true);
                friendsFragmentBuilder.go(activity);
                break;
            case "videos": {
                // The video section looks at the sign of profile.user.uid rather than ownerId to
                // pick labels and entry points for users or groups.
                String tabName = profile.user.uid > 0 ? getContext().getString(2131890220) : getContext().getString(2131887459);
                String videoEntryPoint = profile.user.uid > 0 ? "videos_user" : "videos_group";
                openVideoCatalog(tabName, profile.user.uid, videoEntryPoint);
                break;
            }
            case "audios":
                // Audio requires authorization. With the new-catalog feature on, your own profile
                // opens the music screen and others open the owner's catalog. With it off, the
                // music screen opens for this owner by name.
                if (VKAuth.ensureAuthorized(activity)) {
                    if (FeatureManager.isEnabled(Features.Type.FEATURE_MUSIC_NEW_CATALOG)) {
                        final String ref = profile.user.uid > 0
                                ? MusicPlaybackLaunchContext.USER_AUDIOS.getSourceName()
                                : MusicPlaybackLaunchContext.GROUP_AUDIOS.getSourceName();

                        if (AuthBridge.get().isCurrentUser(profile.user.uid)) {
                            MusicFragment.Builder musicBuilder = new MusicFragment.Builder();
                            musicBuilder.setRef(ref);
                            musicBuilder.go(activity);
                        } else {
                            new MusicOwnerCatalogFragment.Builder(
                                    ownerId,
                                    "",
                                    ref,
                                    null
                            ).go(activity);
                        }
                    } else {
                        MusicFragment.Builder musicBuilder = new MusicFragment.Builder();
                        musicBuilder.setOwnerId(ownerId);
                        musicBuilder.setOwnerName(profile.user.fullName);
                        musicBuilder.go(activity);
                    }
                }
                break;
            case "groups": {
                Bundle groupParams = new Bundle();
                groupParams.putInt("uid", ownerId);
                groupParams.putCharSequence("title", getResources().getString(2131887464, getDisplayName(activity, profile)));
                new Navigator(UserGroupsFragment.class, groupParams).go(activity);
                break;
            }
            case "topics":
                // Community screens (topics, members, events) take -ownerId. Chats instead negate
                // profile.user.uid and also pass the admin level.
                new BoardTopicsFragment.Builder(-ownerId).goFrom(this);
                break;
            case "members":
                Bundle members = new Bundle();
                members.putInt("gid", -ownerId);
                members.putCharSequence("title", getResources().getString(2131887427));
                members.putInt("type", profile.groupType);
                new Navigator(GroupMembersFragment.class, members).go(activity);
                break;
            case "docs":
                DocumentsFragmentBuilder documentsBuilder = new DocumentsFragmentBuilder();
                documentsBuilder.setOwnerId(ownerId);
                documentsBuilder.go(activity);
                break;
            case "subscriptions":
                Bundle subsParams = new Bundle();
                subsParams.putInt("uid", ownerId);
                subsParams.putCharSequence("title", getResources().getString(2131889124));
                new Navigator(SubscriptionsUserListFragment.class, subsParams).go(activity);
                break;
            case "gifts":
                Bundle giftParams = new Bundle();
                giftParams.putParcelable("user", profile.user);
                giftParams.putCharSequence("title", getResources().getString(2131887323, getDisplayName(activity, profile)));
                new Navigator(ProfileGiftsFragment.class, giftParams).go(activity);
                break;
            case "podcasts":
                // The launch context depends on the owner's sign. The podcasts-page feature
                // chooses between the podcast page and the plain episodes list.
                final MusicPlaybackLaunchContext launchContext = ownerId > 0
                        ? MusicPlaybackLaunchContext.USER_PODCASTS
                        : MusicPlaybackLaunchContext.GROUP_PODCASTS;

                if (FeatureManager.isEnabled(Features.Type.FEATURE_PODCASTS_PAGE)) {
                    PodcastFragment.Builder podcastBuilder = new PodcastFragment.Builder(ownerId);
                    podcastBuilder.setLaunchContext(launchContext);
                    podcastBuilder.go(activity);
                } else {
                    PodcastEpisodesListFragment.Builder episodesBuilder = new PodcastEpisodesListFragment.Builder(ownerId);
                    episodesBuilder.setLaunchContext(launchContext);
                    episodesBuilder.go(activity);
                }
                break;

            case "articles":
                OpenFunctionsKt.openArticles(activity, ownerId);
                break;
            case "events":
                new CommunityEventsFragment.Builder(-ownerId).go(activity);
                break;
            case "chats":
                new CommunityChatsFragment.Builder(-profile.user.uid, profile.adminLevel).go(activity);
                break;
        }
    }

    @Override
    public void onDataUpdated() {
    }

    /**
     * The current ban flag decides between removing and adding the feed ban. The ban is added with
     * the presenter's source and the "always" duration. The flag flips only after the server
     * succeeds, and users get a message that includes their first name.
     */
    protected void toggleBan() {
        if (profile.feedBanned) {
            ApiCallbackDisposable disposable = new NewsfeedDeleteBan(ownerId)
                    .withCallback(new ResultlessCallback(BaseProfileFragment.this) {
                        @Override
                        public void onSuccess() {
                            String message;
                            if (BaseProfileFragment.this.isUserProfile())
                                message = BaseProfileFragment.this.getString(2131890212, profile.firstName);
                            else
                                message = BaseProfileFragment.this.getString(2131886679);
                            ToastUtils.showToast(message);
                            profile.feedBanned = false;
                        }
                    });
            disposable.bindProgress(getActivity());
            disposable.execute();
        } else {
            ApiCallbackDisposable disposable = new NewsfeedAddBan(ownerId, getPresenter().getBanSource(), null, "always")
                    .withCallback(new ResultlessCallback(BaseProfileFragment.this) {
                        @Override
                        public void onSuccess() {
                            String message;
                            if (BaseProfileFragment.this.isUserProfile())
                                message = BaseProfileFragment.this.getString(2131890211, profile.firstName);
                            else
                                message = BaseProfileFragment.this.getString(2131886678);
                            ToastUtils.showToast(message);
                            profile.feedBanned = true;
                        }
                    });
            disposable.bindProgress(getActivity());
            disposable.execute();
        }
    }

    public void removeEmptyTextItem() {
        if (emptyTextItem != null) {
            infoItemsDataSet.removeItem(emptyTextItem);
        }
    }

    protected void togglePodcastSubscription() {
        final FragmentActivity activity = getActivity();
        // Works like the video toggle, except that the header always refreshes after success.
        ApiCallbackDisposable disposable = new PodcastsSubscribe(ownerId, !profile.podcastsSubscribed)
                .withCallback(new ResultlessCallback(activity) {
                    @Override
                    public void onSuccess() {
                        profile.podcastsSubscribed = !profile.podcastsSubscribed;
                        if (activity != null) {
                            BaseProfileFragment.this.updateMenu();
                            ToastUtils.showToast(
                                    BaseProfileFragment.this.getString(
                                            profile.podcastsSubscribed
                                                    ? 2131888870
                                                    : 2131888871));
                            BaseProfileFragment.this.updateHeader();
                        }
                    }
                });

        disposable.bindProgressDelayed(activity, 400);
        disposable.execute();
    }

    protected void toggleWallSubscription() {
        final FragmentActivity activity = getActivity();
        // Same flow for wall notifications. The header is always refreshed so its subscription
        // state matches the flag.
        ApiCallbackDisposable disposable = new WallSubscribe(ownerId, !profile.wallSubscribed)
                .withCallback(new ResultlessCallback(activity) {
                    @Override
                    public void onSuccess() {
                        profile.wallSubscribed = !profile.wallSubscribed;
                        if (activity != null) {
                            BaseProfileFragment.this.updateMenu();
                            ToastUtils.showToast(BaseProfileFragment.this.getString(profile.wallSubscribed ? 2131890079 : 2131890176));
                            BaseProfileFragment.this.updateHeader();
                        }
                    }
                });

        disposable.bindProgressDelayed(activity, 400);
        disposable.execute();
    }
    public void setEmptyText(@NonNull CharSequence text) {
        if (emptyTextView != null) {
            emptyTextView.setText(text);
        }
    }

    /**
     * Single-line title mode, the reverse of setHeaderTexts. Only the simple title is shown, and
     * the toolbar's own title is blanked.
     */
    public void setTitle(@Nullable CharSequence title) {
        Toolbar toolbar = getToolbarView();
        if (toolbar != null)
            toolbar.setTitle("");

        View root = getView();
        if (root != null) {
            TextView titleView;
            titleView = root.findViewById(R.id.header_center_text_simple);
            if (titleView != null) {
                titleView.setText(Emoji.instance().replaceEmoji(title));
                titleView.setVisibility(View.VISIBLE);
            }
            titleView = root.findViewById(R.id.header_center_text);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            titleView = root.findViewById(R.id.header_center_subtext);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateGender(boolean isMale) {}

    public abstract void updateHeader();

    @Override
    public void openPhotoPicker(boolean byCamera) {
        // Lets the user pick one image with cropping. Both options carry the same byCamera flag.
        // The result comes back under request 3901, which onActivityResult handles.
        ImagePickerActivity.Builder builder = ImagePickerActivity.builder();
        int requestId = 3901;
        builder.setSingleMode(true);
        builder.setCropEnabled(true);
        builder.addOption(getString(2131888582), byCamera);
        builder.addOption(getString(2131886771), byCamera);
        builder.setLimit(1);
        builder.startForResult(this, requestId);
    }

    /**
     * Re-applies the theme to the header, both counter items, the posting view (if shown) and the
     * profile header. The tab text colours are set again explicitly, and the Milkshake background
     * is restored. It does nothing before the header is inflated.
     */
    public void updateTheme() {
        if (headerView == null) return;
        VKThemeHelper.applyTheme(headerView);
        Context context = headerView.getContext();
        ColorStateList hintDarkTextColor = AppCompatResources.getColorStateList(context, 2131100221);
        ((TextView) headerView.findViewById(R.id.archive_tab)).setTextColor(hintDarkTextColor);
        ((TextView) headerView.findViewById(R.id.my_posts_view)).setTextColor(hintDarkTextColor);
        ((TextView) headerView.findViewById(2131364583)).setTextColor(hintDarkTextColor);
        if (MilkshakeHelper.isEnabled()) {
            headerView.setBackground(getContext().getDrawable(2131233220));
        }
        VKThemeHelper.applyTheme(postponedPostsItem.getItemView());
        VKThemeHelper.applyTheme(suggestedPostsItem.getItemView());
        if (postingItemPresenter.getPostingView() != null) {
            VKThemeHelper.applyTheme((View) postingItemPresenter.getPostingView());
        }
        if (profileHeader != null) {
            VKThemeHelper.applyTheme(profileHeader);
        }
    }

    /**
     * Navigator that puts the profile arguments in place and picks the fragment class from the
     * owner id.
     */
    public static class ProfileFragmentBuilder extends Navigator {
        public ProfileFragmentBuilder(int userId) {
            this(userId, null);
        }

        public ProfileFragmentBuilder(int userId, String accessKey) {
            // The fragment class has to be known before super runs, so it comes from a static
            // helper.
            super(getFragmentClass(userId));
            args.putInt("id", userId);
            args.putString("access_key", accessKey);
            args.putBoolean("fit_system_window", false);
            // The auth session is refreshed each time a profile builder is created.
            AuthBridge.get().updateSession();
        }

        /**
         * Negative ids open the community fragment. An administrator id with Milkshake off opens
         * the administrator fragment. Everything else, including 0, opens the regular profile
         * fragment.
         */
        private static Class<? extends BaseProfileFragment> getFragmentClass(int userId) {
            if (userId < 0)
                return CommunityFragment.class;
            else if (UserPresenter.Companion.isAdministrator(userId) && !MilkshakeHelper.isEnabled())
                return AdministratorProfileFragment.class;
            return ProfileFragment.class;
        }

        public ProfileFragmentBuilder setFromPost(int ownerId, int postId) {
            // Stored as "owner_post", so owner -1 and post 7 give "-1_7".
            args.putString("from_post", ownerId + "_" + postId);
            return this;
        }

        /**
         * A null link leaves the argument untouched. withChangeAvatar writes the same key as a
         * boolean instead.
         */
        public ProfileFragmentBuilder setShowChangeAva(HeaderCatchUpLink changeAva) {
            if (changeAva != null)
                args.putParcelable("show_change_ava", changeAva);
            return this;
        }

        public ProfileFragmentBuilder setReferrerScreen(SchemeStat.EventScreen screen) {
            args.putString("referrer", SchemeStatEx.getScreenName(screen));
            return this;
        }

        /**
         * Empty or null values are skipped, so an earlier referrer (for example from
         * setReferrerScreen) stays in place.
         */
        public ProfileFragmentBuilder setReferrer(String ref) {
            if (!TextUtils.isEmpty(ref)) {
                args.putString("referrer", ref);
            }
            return this;
        }

        public ProfileFragmentBuilder setTrackCode(@Nullable String trackCode) {
            if (!TextUtils.isEmpty(trackCode)) {
                args.putString("track_code", trackCode);
            }
            return this;
        }

        public ProfileFragmentBuilder withChangeAvatar() {
            args.putBoolean("show_change_ava", true);
            // An id of 0 is resolved to the current account here, so the change-avatar flag always
            // targets a concrete profile.
            int id = args.getInt("id", 0);
            if (id == 0) {
                id = VKAccountManager.getCurrent().getUid();
                args.putInt("id", id);
            }
            return this;
        }
    }

    /**
     * Supplies decoration types for the merged list. The first wall entry gets type 1 once a
     * profile is loaded. Any other position asks its own adapter, which must implement Provider,
     * and a position with no adapter gets 0.
     */
    private class ProfileMergeRecyclerAdapter extends MergeRecyclerAdapter implements Provider {
        @Override
        public int getDecorationType(int position) {
            RecyclerView.Adapter adapter = getAdapterForPosition(position);
            if (adapter == getAdapterAt(getAdapterCount() - 1)) {
                if (getAdapterPosition(position) == 0 && profile != null) {
                    return 1;
                }
            }
            if (adapter == null) {
                return 0;
            }
            return ((Provider) adapter).getDecorationType(getAdapterPosition(position));
        }
    }
}
