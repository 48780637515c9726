/*
 * Shows a card's balance and a paged list of its transactions, sorted newest first. onCreateView
 * sets up the views, then loads the first page if card details exist and the network is up.
 * fetchTransactions sends the current paging cursor fields with the request. handleResponse stores
 * the next cursor, replaces or extends the list, sorts it and renders it. Pull-to-refresh clears
 * the cursor to start over, while scrolling to the last row while moreIndicator is "Y" sets
 * loadingMore and appends the next page; loadingMore also decides which progress indicator is
 * shown.
 */
package com.garrevex.cardactions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.CardTransaction;
import com.garrevex.model.CardTransactionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.ui.adapter.TransactionAdapter;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.DateUtils;
import com.garrevex.util.DividerItemDecoration;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardActivityFragment extends CardBaseFragment{
	private View rootView;
	/**
	 * Every row loaded so far, across pages; it is cleared only when a successful response arrives
	 * that was not a next-page request.
	 */
	private ArrayList<CardTransaction> transactions = new ArrayList<CardTransaction>();
	private SwipeRefreshLayout swipeRefresh;
	private ViewFlipper viewFlipper;
	private TextView messageText;
	private TextView cardBalanceText;
	private TransactionAdapter transactionAdapter;
	/**
	 * These four reposition fields and lastHistoryBalance form the paging cursor: they are copied
	 * from each successful response and sent back with the next request, and empty strings ask for
	 * the first page.
	 */
	private String repositionDateComplement = "";
	private String repositionDate = "";
	private String repositionTime = "";
	private String repositionTimestamp = "";
	/**
	 * Scroll paging runs only while this holds "Y"; the default "N" means no paging happens until
	 * a response enables it.
	 */
	private String moreIndicator = "N";
	private String lastHistoryBalance = "";
	private int totalItemCount;
	private int lastVisibleItem;
	private final int defaultPage = 1;
	/**
	 * True while a next-page request is in flight; it stops repeated scroll events from starting
	 * more requests and makes handleResponse append instead of replace.
	 */
	private boolean loadingMore;
	private LinearLayout loadMoreLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_card_activity_tab, container, false);
		setTitles(rootView, getString(R.string.card_activity_colored_title), getString(R.string.card_activity_black_title));
		initViews(rootView);
		loadInitialData();
		return rootView;
	}
	private void loadInitialData()
	{
		// The request needs the card's id and last four digits, so nothing is fetched without card
		// details; the stored balance is shown until transactions arrive.
		if(GarrevexApplication.cardDetails != null)
		{
			cardBalanceText.setText(CommonUtils.formatCurrency(GarrevexApplication.cardDetails.balance.value, 2));
			if(AppUtils.isNetworkAvailable(activity))
			{	
				// Child 0 holds the list and child 1 holds the message text.
				viewFlipper.setDisplayedChild(0);
				fetchTransactions();
			}
			else
			{
				showAlert(rootView, getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
			}
		}
		else
		{
			updateBalanceText(false);
			messageText.setText(getString(R.string.unavailable_error_message));
			viewFlipper.setDisplayedChild(1);
		}
	}
	private void fetchTransactions() 
	{
		// A plain load shows a modal dialog, a pull-to-refresh relies on its own spinner, and a
		// next-page load shows only the footer row.
		if(!swipeRefresh.isRefreshing() && !loadingMore)
		{
			// Shows loading dialog.
			LoadingDialog.show(activity);
		}
		else if(loadingMore)
		{
			loadMoreLayout.setVisibility(View.VISIBLE);
		}
		// Prepare the request; it will get executed in a background thread when enqueued.
        ApiServices.QueryApi apiServices = ApiClient.getInstance().createService(ApiServices.QueryApi.class);
        // Launches the request.
        Call<CardTransactionResponse> responseCall = apiServices.getCardActivity(GarrevexApplication.cardDetails.cardId, GarrevexApplication.cardDetails.cardLastFour, repositionDateComplement, repositionDate, repositionTime, repositionTimestamp, lastHistoryBalance, AppPreferences.getSessionId(activity), AppPreferences.getSite(activity));
        // The cursor fields are read when the call is built, so onRefresh must clear them before
        // calling this method.
        responseCall.enqueue(new Callback<CardTransactionResponse>(){
			@Override
			public void onFailure(Call<CardTransactionResponse> call, Throwable t) {
				// All three indicators are cleared, while the list and cursor stay as they were,
				// so the next scroll to the end retries the same page.
				swipeRefresh.setRefreshing(false);
				loadMoreLayout.setVisibility(View.GONE);
				LoadingDialog.dismiss();
				// Turns the bool to false at completion of request execution.
		 		loadingMore = false;
			}

			@Override
			public void onResponse(Call<CardTransactionResponse> call, Response<CardTransactionResponse> response) {
				// This matches the condition under which fetchTransactions showed the dialog, and
				// it must be checked before the refresh state is cleared on the next line.
				if(!swipeRefresh.isRefreshing() && !loadingMore)
				{
					// Hides loading dialog on response.
					LoadingDialog.dismiss();
				}
				swipeRefresh.setRefreshing(false);
				loadMoreLayout.setVisibility(View.GONE);
				if(response.isSuccessful())
				{
					// If the fragment is detached or hidden, the body is dropped and the cursor
					// does not advance.
					if(activity != null && isVisible())
						handleResponse(response.body());
				}
				// Allows further paging also when the response was not handled.
				loadingMore = false;
			}
		});
	}
	private void handleResponse(CardTransactionResponse response) 
	{
		// With a null status the body is ignored and only the flag reset at the end runs.
		if(response.status != null)
		{
			if(response.status.success)
			{
				// A first-page load replaces the list and a next-page load appends to it; for
				// example, 20 loaded rows plus a 15-row page give 35 rows.
				if(!loadingMore)
				{
					transactions.clear();
				}
				// A missing cursor value becomes "", so a response without cursor fields makes the
				// next request ask for the first page again.
				repositionDateComplement = !TextUtils.isEmpty(response.repositionDateComplement) ? response.repositionDateComplement : "";
				repositionDate = !TextUtils.isEmpty(response.repositionDate) ? response.repositionDate : "";
				lastHistoryBalance = !TextUtils.isEmpty(response.lastHistoryBalance) ? response.lastHistoryBalance : "";
				repositionTime = !TextUtils.isEmpty(response.repositionTime) ? response.repositionTime : "";
				repositionTimestamp = !TextUtils.isEmpty(response.repositionTimestamp) ? response.repositionTimestamp : "";
				// A missing indicator becomes "N", which stops scroll paging.
				moreIndicator = !TextUtils.isEmpty(response.moreIndicator) ? response.moreIndicator : "N";
				
				if(response.payCardActivity != null && !response.payCardActivity.isEmpty())
				{
					
					transactions.addAll(response.payCardActivity);
				}
				// The whole merged list is re-sorted, so page boundaries don't affect the order;
				// duplicate rows are not removed.
				Collections.sort(transactions, transactionDateComparator);
				
				updateBalanceText(true);
				refreshTransactionList();
			}
			else
			{
				// An expired session goes to login and leaves the current list and balance on
				// screen.
				if(response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
				{ 
					redirectToLogin();
				}
				else
				{
					updateBalanceText(false);
					messageText.setText(getString(R.string.unavailable_error_message));
					viewFlipper.setDisplayedChild(1);
					// In maintenance mode the unavailable message is also set behind the dialog.
					if(response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
					{
						showMaintenanceDialog();
					}
				}
			}
		}
		loadingMore = false;
	}
	private void updateBalanceText(boolean hasResult) 
	{
		// After the descending sort, index 0 is the newest row, so its transactionBalance is
		// shown, falling back to the card's stored balance and then to "not available". A success
		// with no rows leaves the text unchanged.
		if(hasResult && !transactions.isEmpty())
		{
			cardBalanceText.setText(!TextUtils.isEmpty(transactions.get(0).transactionBalance) ? CommonUtils.formatCurrency(Double.parseDouble(transactions.get(0).transactionBalance), 2) : GarrevexApplication.cardDetails != null ? CommonUtils.formatCurrency(GarrevexApplication.cardDetails.balance.value, 2) : getString(R.string.not_available));
		}
		else if(!hasResult)
		{
			cardBalanceText.setText(getString(R.string.not_available));
		}
	}
	
	/**Comparator to sort transaction dates in descending order.*/
	Comparator<CardTransaction> transactionDateComparator = new Comparator<CardTransaction>() 
	{
		public int compare(CardTransaction object1, CardTransaction object2) 
		{
			return compareTransactions(object1, object2);
		}
		public int compareTransactions(CardTransaction transaction1, CardTransaction transaction2) {
			// Both timestamps are parsed with the pattern yyyy-MM-dd-HH.mm.ss; if the first is
			// later the result is -1, so for example 10.15.00 sorts ahead of 09.00.00 on the same
			// day.
			long dateTime1 = DateUtils.parseToMillis(transaction1.systemTimestamp, "yyyy-MM-dd-HH.mm.ss");
			long dateTime2 = DateUtils.parseToMillis(transaction2.systemTimestamp, "yyyy-MM-dd-HH.mm.ss");
			return dateTime1 > dateTime2 ? -1 : dateTime1 == dateTime2 ? 0 : 1;
		}
	};
	private void initViews(View v) {
		cardBalanceText = v.findViewById(R.id.cardBalanceText);
		swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
	
					@Override
					public void onRefresh() {
						// The network is checked before the cursor is reset, so an offline refresh
						// keeps the paging state.
						if(AppUtils.isNetworkAvailable(activity))
						{
							// An empty cursor requests the first page, and because loadingMore is
							// false here, handleResponse replaces the list.
							repositionDateComplement = "";
							repositionDate = "";
							repositionTime = "";
							repositionTimestamp = "";
							lastHistoryBalance = "";
							if(GarrevexApplication.cardDetails != null)
							{
								viewFlipper.setDisplayedChild(0);
								fetchTransactions();
							}
							else
							{
								updateBalanceText(false);
								messageText.setText(getString(R.string.unavailable_error_message));
								viewFlipper.setDisplayedChild(1);
								// No request is sent, so the spinner must be stopped here.
								swipeRefresh.setRefreshing(false);
							}
						}
						else
						{
							swipeRefresh.setRefreshing(false);
							showAlert(v, getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
						}
					}
				});
		viewFlipper = v.findViewById(R.id.viewFlipper);
		messageText = v.findViewById(R.id.messageText);
		RecyclerView recyclerView = v.findViewById(R.id.transactionRecyclerView);
		loadMoreLayout = v.findViewById(R.id.loadMoreLayout);
		
		// use a linear layout manager
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		
		transactionAdapter = new TransactionAdapter(activity);
		// The manager is read back so the scroll listener can capture it; setting it again
		// installs the same instance.
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
		        @Override
		        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		            super.onScrolled(recyclerView, dx, dy);
		            totalItemCount = layoutManager.getItemCount();
		            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		            // This fires when the last visible row is the final item; for example, with 20
		            // items and last visible position 19, the check 20 <= 20 holds. loadingMore is
		            // set before fetching so that scroll events during the request don't start
		            // another.
		            if(!loadingMore && totalItemCount <= lastVisibleItem + 1 && GarrevexApplication.cardDetails != null && moreIndicator.equalsIgnoreCase("Y"))
					{
						loadingMore = true;
						fetchTransactions();
					}
		        }
		    });
		// The sticky header decoration caches header views taken from the adapter, so the observer
		// below discards them when the adapter reports a full data-set change.
		StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(transactionAdapter);
		recyclerView.addItemDecoration(headersDecor);
		recyclerView.addItemDecoration(new DividerItemDecoration(getResources()));
		transactionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            	@Override
            	public void onChanged() {
            		headersDecor.invalidateHeaders();
            	}
        	});
        recyclerView.setAdapter(transactionAdapter);
        recyclerView.setNestedScrollingEnabled(true);
	}
	private void refreshTransactionList()
	{
		renderTransactions();
	}
	private void renderTransactions() 
	{
		// The adapter is rebuilt from the full list on every render rather than receiving only the
		// new page.
		transactionAdapter.clearItems();
		if(!transactions.isEmpty())
		{
			transactionAdapter.addItems(transactions);
			transactionAdapter.notifyItemInserted(transactions.size() - 1);
		}
		else
		{
			transactionAdapter.notifyDataSetChanged();
		}
		if(!transactions.isEmpty())
		{
			viewFlipper.setDisplayedChild(0);
		}
		else
		{
			// A successful response with no rows shows the no-transactions message instead of an
			// empty list.
			messageText.setText(getString(R.string.card_activity_no_transactions));
			viewFlipper.setDisplayedChild(1);
		}
	}
}
