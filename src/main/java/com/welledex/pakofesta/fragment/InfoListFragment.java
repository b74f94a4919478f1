/*
 * Lists the listed info pages followed by the surveys that are open right now, in a single list.
 * ListLoadTask queries both in the background and passes the merged list to setListData, which
 * creates the GroupedModelAdapter on the first load and only swaps its items on later loads.
 * Tapping an info page opens InfoActivity and tapping a survey opens SurveyActivity, each given
 * the item's content URI. The first visible position and whether a load was cut short are saved in
 * the instance state.
 */
package com.welledex.pakofesta.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.InfoActivity;
import com.welledex.pakofesta.activity.SurveyActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.InfoPageDao;
import com.welledex.pakofesta.dao.SurveyDao;
import com.welledex.pakofesta.model.InfoPage;
import com.welledex.pakofesta.model.Model;
import com.welledex.pakofesta.model.Survey;
import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter;
import com.welledex.pakofesta.widget.adapter.cells.TitleFactory;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoListFragment extends AppFragment {
  private static final String TAG = "InfoListFragment";
  /**
   * Stores the index of the first visible list row, not a pixel offset.
   */
  private static final String STATE_LIST_SCROLL_OFFSET = "InfoListFragment.ListScrollOffset";
  /**
   * Set only when a running load was cancelled while saving state, so the restored fragment loads
   * again.
   */
  private static final String STATE_LOAD_IN_PROGRESS = "InfoListFragment.LoadInProgress";

  private GroupedModelAdapter listAdapter;
  private ListView listView;
  private ProgressBar progressBar;
  private ListLoadTask listLoadTask;
  /**
   * Restored row index, applied only when the adapter is first created.
   */
  private int savedScrollOffset;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_attraction_list, container, false);
    listView = (ListView)view.findViewById(R.id.list_view);
    progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
    progressBar.setVisibility(View.INVISIBLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = listView.getItemAtPosition(position);
        if(obj == null) return;
        Intent intent;
        if(obj instanceof InfoPage) {
          InfoPage info = (InfoPage)obj;
          // Info pages without an id are ignored, since no content URI can be built for them.
          if(info.getId() == null) return;
          intent = new Intent(getActivity(), InfoActivity.class);
          Uri contentUri = UriResolver.getUriForInfoId(info.getId());
          intent.setData(contentUri);
          startActivity(intent);
        } else if(obj instanceof Survey) {
          intent = new Intent(getActivity(), SurveyActivity.class);
          Uri contentUri = UriResolver.getUriForSurveyId(((Survey)obj).getId());
          intent.setData(contentUri);
          startActivity(intent);
        }
      }
    });
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      savedScrollOffset = savedInstanceState.getInt(STATE_LIST_SCROLL_OFFSET);
      // A load starts when there is no adapter yet or when the previous load was cancelled
      // mid-flight.
      if(listAdapter == null || savedInstanceState.getBoolean(STATE_LOAD_IN_PROGRESS)) {
        reloadData();
      }
    } else if(listAdapter == null) {
      reloadData();
    } else {
      // A surviving adapter is reused by the new list view, without running the query again.
      listView.setAdapter(listAdapter);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(listView != null && listView.getFirstVisiblePosition() > 0) {
      outState.putInt(STATE_LIST_SCROLL_OFFSET, listView.getFirstVisiblePosition());
    }
    if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
      // cancel(false) lets the query finish, but AsyncTask skips onPostExecute, so the saved flag
      // triggers the reload.
      listLoadTask.cancel(false);
      outState.putBoolean(STATE_LOAD_IN_PROGRESS, true);
    }
  }

  @Override
  public void onDataSetUpdated() {
    super.onDataSetUpdated();
    // Reloads only after a previous load has finished; with no task yet, or one still running,
    // nothing happens.
    if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
      reloadData();
    }
  }

  @Override
  public String getActionBarTitle() {
    return "Info";
  }

  /**
   * (Re)loads the current fragment's data, possibly displaying a progress indicator in the
   * process.
   */
  protected void reloadData() {
    // Each reload needs a new task, because an AsyncTask instance can execute only once.
    listLoadTask = new ListLoadTask();
    listLoadTask.execute((Void)null, (Void)null);
  }

  protected void setListData(List<Model> data) {
    // Copying into this list compiles only because Model is a
    // GroupedModelAdapter.SectionedModelAdapter.
    List<GroupedModelAdapter.SectionedModelAdapter> sItems = new ArrayList<>(data);

    // On the first load the saved row is selected; later loads keep the adapter, so the current
    // scroll position is left alone.
    if(listAdapter == null) {
      listAdapter = new GroupedModelAdapter(App.getContext(), sItems, new TitleFactory(new AssetDecoder(App.getContext())));
      listView.setAdapter(listAdapter);
      if(savedScrollOffset > 0) {
        listView.setSelection(savedScrollOffset);
      }
    } else {
      listAdapter.setItems(sItems);
    }
  }

  /**
   * Loads the initial list data in an asynchronous background task.
   */
  private class ListLoadTask extends DataQueryTask<Void, Void, List<Model>> {
    @Override
    protected void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<Model> doQuery(DaoSession session, Void... params) {
      // Unlisted pages are left out, and the rest are ordered by DisplayOrder.
      List<InfoPage> infoData = session.getInfoPageDao().queryBuilder()
          .where(InfoPageDao.Properties.IsUnlisted.eq(false))
          .orderAsc(InfoPageDao.Properties.DisplayOrder)
          .list();

      Date today = new Date();
      QueryBuilder<Survey> qb = session.getSurveyDao().queryBuilder();
      // A survey is open when it has opened by now and has no close date or closes later; one
      // opened yesterday and closing tomorrow is shown, and one closing at exactly this moment is
      // not.
      qb.where(SurveyDao.Properties.OpenDate.le(today),
          qb.or(SurveyDao.Properties.CloseDate.isNull(), SurveyDao.Properties.CloseDate.gt(today)));
      List<Survey> surveyData = qb.orderAsc(SurveyDao.Properties.Name).list();

      // Info pages come first and surveys after, each group in its own query order.
      List<Model> fullData = new ArrayList<Model>(infoData);
      fullData.addAll(surveyData);

      return fullData;
    }

    @Override
    protected void onPostExecute(List<Model> items) {
      setListData(items);
      progressBar.setVisibility(View.INVISIBLE);
    }
  }
}
