/*
 * Builds the home screen from image content items that are not linked to any event, artist,
 * attraction or organiser, turning each item with images into a titled, swipeable image pager
 * inside a scroll view. ImageSetLoader runs the query in the background and hands the result to
 * onDataLoaded, which rebuilds every pager from scratch. The scroll position and an interrupted
 * load are saved in the instance state and acted on in onViewCreated. An action-bar search box is
 * added to the menu, and tapping an image opens its link.
 */
package com.welledex.pakofesta.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.ArtistContentDao;
import com.welledex.pakofesta.dao.AttractionContentDao;
import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventContentDao;
import com.welledex.pakofesta.dao.OrganiserContentDao;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.Image;
import com.welledex.pakofesta.widget.adapter.ImagePagerAdapter;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class HomeFragment extends AppFragment implements View.OnClickListener {
  private static final String TAG = "HomeFragment";
  /**
   * Holds the vertical pixel scroll of the ScrollView, not a list position.
   */
  private static final String STATE_SCROLL_OFFSET = "HomeFragment.ScrollOffset";
  /**
   * Set only when a running load was cancelled while saving state, so the restored fragment knows
   * to load again.
   */
  private static final String STATE_LOAD_IN_PROGRESS = "HomeFragment.LoadInProgress";
  private static final String MENU_ITEM_SEARCH = "Search";

  private ScrollView scrollView;
  private ViewGroup contentGroup;
  private ProgressBar progressBar;
  private ImageSetLoader imageSetLoader;
  /**
   * Pixel offset waiting to be applied once pagers exist; reset to 0 after use so later reloads
   * don't jump back to it.
   */
  private int savedScrollOffset;
  /**
   * Last loaded sets, kept on the fragment instance so a recreated view can be rebuilt without
   * running the query again.
   */
  private List<ContentItem> imageSets;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_home, container, false);
    this.scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
    this.contentGroup = (ViewGroup)view.findViewById(R.id.primary_content_group);
    this.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if(savedInstanceState != null) {
      savedScrollOffset = savedInstanceState.getInt(STATE_SCROLL_OFFSET);
      // With restored state, a load starts when nothing was loaded yet or when the previous load
      // was cancelled mid-flight.
      if(imageSets == null || savedInstanceState.getBoolean(STATE_LOAD_IN_PROGRESS)) {
        reloadData();
      }
    } else if(imageSets == null) {
      reloadData();
    } else {
      // The new view's content group is empty, so the cached sets are inflated again without
      // querying.
      onDataLoaded(imageSets);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only positive offsets are stored; a missing key reads back as 0, which means no scroll to
    // restore.
    if(scrollView != null && scrollView.getScrollY() > 0) {
      outState.putInt(STATE_SCROLL_OFFSET, scrollView.getScrollY());
    }
    if(imageSetLoader != null && imageSetLoader.getStatus() == AsyncTask.Status.RUNNING) {
      // cancel(false) lets the query finish, but AsyncTask then skips onPostExecute, so the flag
      // is what triggers the next load.
      imageSetLoader.cancel(false);
      outState.putBoolean(STATE_LOAD_IN_PROGRESS, true);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = new SearchView(getActivity());
    // The search view is built in code and bound to the hosting activity's searchable
    // configuration; it collapses to the search icon until expanded.
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

    MenuItem item = menu.add(MENU_ITEM_SEARCH);
    item.setIcon(R.drawable.ic_action_search);
    MenuItemCompat.setActionView(item, searchView);
    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM
        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public String getActionBarTitle() {
    return App.getShortName();
  }

  @Override
  public void onDataSetUpdated() {
    super.onDataSetUpdated();
    // Reloads only after a previous load has finished; with no loader yet, or one still running,
    // nothing happens here.
    if(imageSetLoader != null && imageSetLoader.getStatus() == AsyncTask.Status.FINISHED) {
      reloadData();
    }
  }

  @Override
  public void onClick(View view) {
    // Image page clicks reach this method through the listener passed to ImagePagerAdapter; only
    // views tagged with an Image that has a link URI do anything.
    if(view.getTag() != null && view.getTag() instanceof Image) {
      Image image = (Image)view.getTag();
      Uri uri = image.getLinkUri();
      if(uri != null) {
        getAppActivity().launchUri(uri);
      }
    }
  }

  protected void reloadData() {
    // An AsyncTask can run only once, so each reload needs a fresh instance.
    imageSetLoader = new ImageSetLoader();
    imageSetLoader.execute();
  }

  protected void onDataLoaded(List<ContentItem> data) {
    // The progress bar is hidden before the activity check, so it disappears even when the
    // fragment has been detached.
    progressBar.setVisibility(View.GONE);
    final Activity activity = getActivity();
    // Inflating needs the activity, so results that arrive after detaching are dropped and
    // imageSets stays unchanged.
    if(activity == null) return;
    imageSets = data;

    // Clears the previous pagers so that a reload replaces them rather than adding duplicates.
    contentGroup.removeAllViews();
    for(ContentItem imageSet : imageSets) {
      List<Image> images = imageSet.getSortedImages();
      // A set with no images gets no pager and no title at all.
      if(images.size() == 0) continue;
      View view = activity.getLayoutInflater().inflate(R.layout.home_image_set, contentGroup, false);

      ViewPager viewPager = (ViewPager)view.findViewById(R.id.view_pager);
      TextView titleView = (TextView)view.findViewById(R.id.title_view);
      String itemTitle = imageSet.getDisplayName();
      // An empty display name hides the title row, so the pager sits directly under the previous
      // one.
      if(itemTitle.length() > 0) {
        titleView.setText(itemTitle);
      } else {
        titleView.setVisibility(View.GONE);
      }
      ImagePagerAdapter adapter = new ImagePagerAdapter(images, new AssetDecoder(activity), this);
      viewPager.setAdapter(adapter);

      contentGroup.addView(view);

      // The pager height becomes 62.5% of its width; for example, 1080 px wide gives 675 px tall.
      enforceHeightRatio(viewPager, 0.625f);
    }

    //Scroll to the saved position, if any, after a delay
    if(savedScrollOffset > 0) {
      // ScrollView clamps scrollTo to its content height, so the scroll waits 800 ms, giving the
      // pagers time to take their final heights first.
      scrollView.postDelayed(new Runnable() {
        @Override
        public void run() {
          scrollView.scrollTo(0, savedScrollOffset);
          savedScrollOffset = 0;
        }
      }, 800);
    }
  }

  /**
   * Needs the view's width, which is known only after layout, so the height is set from the first
   * global layout callback.
   */
  private void enforceHeightRatio(final View view, final float ratio) {
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        layout.height = (int)(view.getWidth() * ratio);
        view.setLayoutParams(layout);
        // The listener removes itself, so the ratio is applied once and later layout passes don't
        // set the height again.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  protected class ImageSetLoader extends DataQueryTask<Void, Void, List<ContentItem>> {
    @Override
    protected void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<ContentItem> doQuery(DaoSession session, Void... params) {
      //Find the content items that are a) images, and b) not associated with any event, artist,
      //attraction or organiser
      WhereCondition eventsCondition = new WhereCondition.StringCondition(
          ContentItemDao.Properties.Id.columnName + " NOT IN (SELECT "+ EventContentDao.Properties.ContentItemId.columnName +" FROM EVENT_CONTENT)");
      // Table names are written as literals, while the column names come from the DAO properties.
      WhereCondition artistsCondition = new WhereCondition.StringCondition(
          ContentItemDao.Properties.Id.columnName + " NOT IN (SELECT "+ ArtistContentDao.Properties.ContentItemId.columnName +" FROM ARTIST_CONTENT)");
      WhereCondition attractionsCondition = new WhereCondition.StringCondition(
          ContentItemDao.Properties.Id.columnName + " NOT IN (SELECT "+ AttractionContentDao.Properties.ContentItemId.columnName +" FROM ATTRACTION_CONTENT)");
      WhereCondition organisersCondition = new WhereCondition.StringCondition(
          ContentItemDao.Properties.Id.columnName + " NOT IN (SELECT "+ OrganiserContentDao.Properties.ContentItemId.columnName +" FROM ORGANISER_CONTENT)");

      // Keeps image-type items whose id is absent from all four link tables, ordered by
      // DisplayOrder.
      return session.getContentItemDao().queryBuilder()
          .where(ContentItemDao.Properties.Type.eq(ContentItem.TYPE_IMAGE))
          .where(eventsCondition)
          .where(artistsCondition)
          .where(attractionsCondition)
          .where(organisersCondition)
          .orderAsc(ContentItemDao.Properties.DisplayOrder)
          .list();
    }

    @Override
    protected void onPostExecute(List<ContentItem> contentItems) {
      // The progress bar is hidden inside onDataLoaded.
      onDataLoaded(contentItems);
    }
  }
}
