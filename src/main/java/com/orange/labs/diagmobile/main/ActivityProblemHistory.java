/*
 * Shows the list of past reported problems, fed by a CursorLoader that reads the SDK history on a
 * background thread and hands each new cursor to HistoryAdapter. The activity runs the loader's
 * life cycle: onResume starts it, onPause stops it and onDestroy resets it. Model changes arrive
 * through update, which calls updateView; that asks the loader to reload and refreshes the
 * progress spinner. Each row shows the problem title with its repeat count, and shows "now"
 * instead of a date when the problem is currently visible in either model. Tapping a row opens the
 * detail screen for that problem id. The delete menu item clears the history in both models once
 * the user confirms.
 */
package com.orange.labs.diagmobile.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.orange.d4m.widget.dialog.CustomDialog;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.Model;
import com.orange.labs.diagmobile.model.ProblemVO;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.TimeUtil;

import java.util.Observable;

/**
 * Activity that displays the list of all the problems reported in the past
 */
public class ActivityProblemHistory extends ModelObserverActivity {

	// Tag for log traces
	private final static String TAG = "DGM_ActivityProblemHistory";
	/**
	 * Built in onCreate; its listener puts each delivered cursor into mAdapter.
	 */
	CursorLoader mCursorLoader;
	MyAQuery mAq;
	ListView mList;


	/**
	 * Starts with a null cursor, so the empty view shows until the first load completes.
	 */
	HistoryAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		// A window feature must be requested before setContentView. This one is needed for the
		// indeterminate progress spinner that updateView toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		mAq = new MyAQuery(this);
		mList = (ListView)findViewById(android.R.id.list);
		mList.setEmptyView(findViewById(android.R.id.empty));
		mAdapter = new HistoryAdapter(this, null);
		mList.setAdapter(mAdapter);
		// Rows handle their own clicks through listeners set in bindView, so the list and its
		// children are kept from taking focus or clicks.
		mList.setFocusable(false);
		mList.setFocusableInTouchMode(false);
		mList.setClickable(false);
		mList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// loadInBackground runs on the loader's worker thread, not the UI thread.
		mCursorLoader = new CursorLoader(this) {
			@Override
			public Cursor loadInBackground() {
				Log.i(TAG, "loadInBackground()");
				// get and return the cursor
				return DgmApi.getDgmApi(ActivityProblemHistory.this).queryHistory();
			}
		};
		// No LoaderManager drives this loader, so onResume and onPause start and stop it by hand,
		// and onDestroy resets it.
		// Results arrive here on the UI thread and replace the adapter's cursor.
		mCursorLoader.registerListener(0,new Loader.OnLoadCompleteListener<Cursor>() {

			@Override
			public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
				Log.i(TAG, "onLoadComplete(...) : nb items = "+(cursor == null ? "null" : cursor.getCount()));
				mAdapter.swapCursor(cursor);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		displayBackButtonInActionBar();
		// updateView marks the content as changed before startLoading, so every resume triggers a
		// fresh query.
		updateView();
		mCursorLoader.startLoading();
	}

	@Override
	protected void onPause() {
		mCursorLoader.stopLoading();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the last cursor the loader delivered.
		mCursorLoader.reset();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		boolean res= false;
		// Only the delete-history item is handled here; any other item goes to the superclass.
		if(item.getItemId()==R.id.menu_delete_history){
			Log.i(TAG, "menu selected : Delete history");
			showPopupConfirm(this, R.string.delete_history_popup_title, R.string.delete_history_popup_text, new Runnable() {
				@Override
				public void run() {
					// The history is cleared in both the app model and the SDK, then updateView
					// reloads the list, which leaves only the empty view.
					Model.getInstance(ActivityProblemHistory.this).resetHistorization();
					DgmApi.getDgmApi(ActivityProblemHistory.this).resetHistorization();
					updateView();
				}
			});
			res= true;
		}else{
			res= super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * OK runs okRunnable and Cancel just dismisses. Because the dialog is cancelable, back also
	 * closes it without running anything.
	 */
	private void showPopupConfirm(Context context,int confirmTitleId,int confirmTextId,final Runnable okRunnable){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(confirmTitleId);
		builder.setMessage(confirmTextId);
		builder.setPositiveButton(context.getString(R.string.orange_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				okRunnable.run();
			}
		});
		builder.setNegativeButton(context.getString(R.string.orange_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Called each time the model has changed
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		updateView();
	}

	@Override
	protected void updateView(){
		// runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
		// so update can be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Forces a reload while the loader is started; otherwise it only flags the change
				// for the next startLoading.
				mCursorLoader.onContentChanged();
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
			}
		});
	}

	public class HistoryAdapter extends CursorAdapter{
		/**
		 * -1 means not yet resolved. The indexes are set from the constructor's cursor or at the
		 * first bind, and are never recomputed after a swapCursor, so every cursor must keep the
		 * same columns.
		 */
		int mColIdIdx = -1;
		int mColPbIdx = -1;
		int mColDateIdx = -1;
		int mColPbCountIdx =-1;


		public HistoryAdapter(Context context,Cursor c){
			super(context, c, false);
			setColIndexes(c);			
		}

		@Override
		public void bindView(View view, Context ctx, Cursor cursor) {
			// Views built by newView without a parent are null and have no holder, so they are
			// skipped.
			if(view!=null && view.getTag()!=null){
				if(cursor!=null && !cursor.isBeforeFirst()){
					// set col texts and images
					if(mColIdIdx==-1){
						setColIndexes(cursor);
					}

					HistoryComponentHolder holder = (HistoryComponentHolder)view.getTag();

					long id = cursor.getLong(mColIdIdx);
					long pbCount = cursor.getLong(mColPbCountIdx);
					holder._id = id;
					holder.problemId = cursor.getString(mColPbIdx);

					// date
					Long date = cursor.getLong(mColDateIdx);
					// "Now" wins if the problem is visible in either the app model or the SDK
					// model; otherwise the stored date is formatted.
					ProblemVO problem = mModel.getProblem(holder.problemId);
					DgmProblemVO problemFromSdk = mDgmModel.getProblem(holder.problemId);
					if (problem != null && problem.isVisible()) {
						holder.date.setText(getString(R.string.now));
					} else if(problemFromSdk != null && problemFromSdk.isVisible()){
						holder.date.setText(getString(R.string.now));
					}else{
						holder.date.setText(TimeUtil.getDateToDisplay(ctx, date));
					}

					//Title
					String title = ProblemVO.getTitle(ActivityProblemHistory.this, holder.problemId);
					// With a count of 3 the title becomes "Title (3)"; a count of 1 leaves it
					// bare.
					if(pbCount>1){
						title+= " ("+pbCount+")";
					}
					holder.title.setText(title);

					//subtitle
					String subtitle = ProblemVO.getHistorySubtitle(ActivityProblemHistory.this,holder.problemId);
					holder.subtitle.setText(subtitle);
					// Views are recycled, so VISIBLE has to be restored whenever a hidden subtitle
					// row is reused for a non-empty one.
					if(subtitle.length()==0){
						holder.subtitle.setVisibility(View.GONE);
					}else{
						holder.subtitle.setVisibility(View.VISIBLE);
					}
					// set link image
					holder.link.setVisibility(View.VISIBLE);

					// set click listener to start detail activity
					final String problemId = holder.problemId;
					// Set on every bind, with the id just read into the holder.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ActivityProblemHistoryDetail reads the "problem_id" extra to pick
							// the problem; without it, that screen finishes at once.
							Intent intent = new Intent(v.getContext(), ActivityProblemHistoryDetail.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							Bundle b = new Bundle();
							b.putString("problem_id", problemId);
							intent.putExtras(b);
							Log.i(TAG, "start of activity for : " + problemId);
							v.getContext().startActivity(intent);
						}
					});

				}else{
					// not normal case
					Log.d(TAG, "HistoryAdapter.bindView(): cursor is null or empty");
				}
			}else{
				// not normal case
				Log.e(TAG, "HistoryAdapter.bindView(): view or its holder is null");
			}
		}

		@Override
		public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
			// returns null when there is no parent
			View v = null;
			// Returns null when there is no parent; bindView then logs and does nothing.
			if(parent!=null){
				v = LayoutInflater.from(ctx).inflate(R.layout.component_history, parent, false);
				HistoryComponentHolder holder = new HistoryComponentHolder();
				holder.date = (TextView)v.findViewById(R.id.problem_date);
				holder.title = (TextView)v.findViewById(R.id.problem_title);//title
				holder.subtitle = (TextView)v.findViewById(R.id.problem_subtitle);//subtitle
				holder.link = (ImageView)v.findViewById(R.id.right_link_imageview);
				v.setTag(holder);
			}
			return v;
		}

		private void setColIndexes(Cursor c){
			if(c!=null){
				// getColumnIndex gives -1 for a missing column.
				mColIdIdx = c.getColumnIndex("_id");
				mColDateIdx = c.getColumnIndex("date");
				mColPbIdx = c.getColumnIndex("problemid");
				mColPbCountIdx = c.getColumnIndex("problem_count");
			}
		}

	}

	public class HistoryComponentHolder{
		/**
		 * Stored as the row view's tag so bindView can skip repeated findViewById lookups.
		 */
		long _id = -1;
		String problemId = "";
		TextView date = null;
		TextView title = null;
		TextView subtitle = null;
		ImageView link = null;
	}
}
