/*
 * Shows an income ranking list. Once the host activity is created, it posts a request through the
 * xUtils HTTP client. A successful response with a true state and non-empty data is bound to the
 * list view through a new adapter, whose context is the activity saved in onAttach. Errors are
 * only logged.
 */
package com.yn.rebate.person;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.miaoquanmao.R;
import com.common.cliplib.network.http.RbCommonParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppEnv;
import com.yn.rebate.adapter.IncomeRankAdapter;
import com.yn.rebate.network.http.IncomeRankResParams;
import com.torvovex.helper.utils.LogUtils;

import org.xutils.x;

public class IncomeRankFragment extends Fragment {
    private Activity activity;

    private View rootView;
    private ListView listView;

    private IncomeRankAdapter adapter;

    public IncomeRankFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and the list view lookup happen only on the first call; later calls reuse the
        // same view tree and any adapter it already holds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_engold_two, container, false);
            initViews(rootView);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，防止发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.encourage_list_layout);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing guards this call, so every time onActivityCreated runs for this instance the
        // ranking is requested again and a fresh adapter replaces the old one.
        loadIncomeRank();
    }

    /**
     * Asynchronous: the call returns at once, and either onSuccess or onError runs later; the list
     * view is changed only on the success path.
     */
    public void loadIncomeRank() {
        RbCommonParams incomeRankParams = new RbCommonParams("http://api.example/api.php/User/daymoney");
        x.http().post(incomeRankParams, new SimpleCallback<IncomeRankResParams>() {
            @Override
            public void onSuccess(IncomeRankResParams result) {
                showIncomeRank(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("incomeRank onError " + ex);
            }

            public void showIncomeRank(IncomeRankResParams result) {
                LogUtils.log("incomeRank result " + AppEnv.getGson().toJson(result));
                // A null result, a false state, or null or empty data all return early, so any
                // previous adapter stays in place.
                if (result == null || !result.isState()) {
                    return;
                }
                if (result.getData() == null || result.getData().size() <= 0) {
                    return;
                }
                adapter = new IncomeRankAdapter(activity, result.getData());
                listView.setAdapter(adapter);
            }
        });
    }
}
