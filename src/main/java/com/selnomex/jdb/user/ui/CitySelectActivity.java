/*
 * Lets the user pick a city and returns it to the caller as an activity result. On creation, the
 * nested DBHelper copies a bundled SQLite city database into the app's databases directory if it
 * cannot be opened, loads every row into mAllCities and sorts it, and initSections then records
 * where each pinyin title group starts. A ListView shows that full list under a header holding the
 * located city and the hot cities, and a side letter bar jumps between sections. Typing in the
 * search box refills mResultCities through the same helper and swaps in a RecyclerView. A floating
 * overlay shows the current section title and hides itself one second after the last update.
 */
package com.selnomex.jdb.user.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.databinding.ViewDataBinding;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnomex.jdb.user.App;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.base.BaseActivity;
import com.selnomex.jdb.user.base.BaseRecyclerAdapter;
import com.selnomex.jdb.user.bean.CityEntity;
import com.selnomex.jdb.user.databinding.CitySelectItemBinding;
import com.selnomex.jdb.user.helper.LocationHelper;
import com.selnomex.jdb.user.util.DimenUtil;
import com.selnomex.jdb.user.util.SharedPreUtil;
import com.selnomex.jdb.user.util.StringUtil;
import com.selnomex.jdb.user.widget.DrawableCenterTextView;
import com.selnomex.jdb.user.widget.LetterListView;
import com.selnomex.jdb.user.widget.OrganizationLabels;
import com.selnomex.jdb.user.widget.SingleClickListener;
import com.selnomex.jdb.user.widget.TransitView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySelectActivity extends BaseActivity {
    private List<CityEntity> mResultCities,mAllCities;
    private TextView mOverlayView;
    private LetterListView mLetterListView;
    private ListView mAllListView;
    private RecyclerView mSearchListView;
    private TransitView mNoDataView;
    private BaseRecyclerAdapter mSearchAdpater;
    private DBHelper mDBHelper;
    private String[] mHotCities;
    /**
     * Maps each pinyin title to the index in mAllCities of the first city carrying it; built once
     * in initSections and read by the list rows and the letter bar.
     */
    private Map<String,Integer> mSections;
    /**
     * Becomes true once the list is dragged or flung, so scroll callbacks fired by the initial
     * layout do not pop up the overlay.
     */
    private boolean isScroll = false;
    private EditText mEdit;
    private OverlayHandler mOverlayHandler;
    private LocationHelper mLocHelper;
    private DrawableCenterTextView mLocView;
    /**
     * City reported by LocationHelper; it stays null until the first result arrives, and the
     * header's location button refuses to select until then.
     */
    private CityEntity mLocCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_select);
        setTitle("选择城市");
        // Order matters: initData fills mAllCities and mSections before setUpView builds adapters
        // over them, and startLoc runs last; its callback still null-checks mLocView, which
        // getHeaderView creates during setUpView.
        initData();
        initView();
        setUpView();
        startLoc();
    }

    private void startLoc() {
        mLocHelper = new LocationHelper(this);
        mLocHelper.getLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationGetted(CityEntity city) {
                mLocCity = city;
                if (mLocView != null && city != null)
                    mLocView.setText(city.getName());
            }

            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                // Updates are removed after the first location change has been passed to the base
                // handling.
                mLocHelper.removeUpdate();
            }
        });
    }

    private void initData() {
        mHotCities = getResources().getStringArray(R.array.hot_cities_name);
        mAllCities = new ArrayList<>();
        mResultCities = new ArrayList<>();
        // DBHelper keeps these two list references and fills them in place, so both adapters
        // created later see its results without being handed new lists.
        mDBHelper = new DBHelper(this,mAllCities,mResultCities);
        mDBHelper.fillAllCities();
        initSections();
    }

    private void initSections() {
        int size = mAllCities.size();
        String title = null;
        mSections = new HashMap<>();
        // Walks the sorted list and records an index whenever the title differs from the previous
        // row, e.g. titles A,A,B,B,B give A→0 and B→2; rows with the same title must be adjacent,
        // since a later repeat would overwrite the earlier start.
        for (int idx = 0; idx < size; idx++) {
            String pinyinTitle = mAllCities.get(idx).getPinyinTitle();
            if (!pinyinTitle.equals(title)) {
                title = pinyinTitle;
                mSections.put(title, idx);
            }
        }
    }

    private void initView() {
        mEdit = (EditText) findViewById(R.id.search);
        mSearchListView = (RecyclerView) findViewById(R.id.search_result_list);
        mAllListView = (ListView) findViewById(R.id.all_list);
        mLetterListView = (LetterListView) findViewById(R.id.letter);
        mNoDataView = (TransitView) findViewById(R.id.transit);
        mNoDataView.setText("抱歉，未找到相关位置，可修改后重试");
        mNoDataView.hideImg();
        initOverlayView();
    }

    private void initOverlayView() {
        mOverlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.city_select_overlay, null);
        mOverlayView.setVisibility(View.INVISIBLE);
        // The overlay is a separate window that is neither focusable nor touchable, so it never
        // takes input from the list beneath it, and translucent so it can draw over it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // It is removed again in onDestroy; Android reports a window still attached after its
        // activity is gone as leaked.
        windowManager.addView(mOverlayView, lp);
        mOverlayHandler = new OverlayHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mOverlayView);
    }

    private void setUpView() {
        mNoDataView.setVisibility(View.GONE);
        final BaseAdapter allAdpater;
        mSearchListView.setLayoutManager(new LinearLayoutManager(this));
        // Search results bind from mResultCities, the list DBHelper clears and refills for each
        // keyword.
        mSearchAdpater = new BaseRecyclerAdapter<CityEntity>(mResultCities,R.layout.city_select_item) {
            @Override
            protected void onEventBind(ViewDataBinding binder,int position, final CityEntity data) {
                CitySelectItemBinding tBinder = (CitySelectItemBinding)binder;
                // The same item layout serves both lists; here only the search-style divider is
                // shown.
                tBinder.itemLineAll.setVisibility(View.GONE);
                tBinder.itemLineSearch.setVisibility(View.VISIBLE);
                tBinder.getRoot().setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        onCitySelect(data);
                    }
                });
            }
        };
        allAdpater = new BaseAdapter() {
            LayoutInflater inflater = LayoutInflater.from(CitySelectActivity.this);

            @Override
            public int getCount() {
                return mAllCities.size();
            }

            @Override
            public Object getItem(int position) {
                return mAllCities.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ItemHolder holder;
                // Rows are recycled: a view is inflated only when none is offered, and its child
                // views are cached in an ItemHolder tag so later binds skip the lookups.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.city_select_item, parent, false);
                    holder = new ItemHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.item_title);
                    holder.name = (TextView) convertView.findViewById(R.id.item_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                final CityEntity entity = mAllCities.get(position);
                // The letter title shows only on the first row of its group; with A at rows 0–3
                // and B starting at 4, row 4 shows B and row 5 hides it. Every title comes from
                // mAllCities, so the map lookup always finds an entry to unbox.
                if (position == mSections.get(entity.getPinyinTitle())) {
                    holder.title.setText(entity.getPinyinTitle());
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
                holder.name.setText(entity.getName());
                convertView.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        onCitySelect(entity);
                    }
                });
                return convertView;
            }
        };
        mSearchListView.setAdapter(mSearchAdpater);
        mAllListView.setAdapter(allAdpater);
        // The header sits at list position 0, shifting every city one position down relative to
        // its index in mAllCities.
        mAllListView.addHeaderView(getHeaderView());
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                Integer position = mSections.get(s);
                if (position != null) {
                    // Adds one to skip the header, e.g. a section starting at index 12 is list row
                    // 13.
                    mAllListView.setSelection(position + 1);
                } else if (s.equals("定位") || s.equals("热门")) {
                    mAllListView.setSelection(0);
                }
                showOverlay(s);
            }
        });
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action the same search runs and the soft keyboard is
                // toggled away; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searching on every edit keeps the visible list in step with the box, including
                // restoring the full list when the box is cleared.
                doSearch();
            }
        });

        mAllListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    isScroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the header, so one is subtracted to get the mAllCities
                // index, and the max with zero maps the header row itself to the first city.
                if(isScroll)
                    showOverlay(mAllCities.get(Math.max(firstVisibleItem - 1, 0)).getPinyinTitle());
            }
        });
    }

    private void showOverlay(String text) {
        mOverlayView.setText(text);
        mOverlayView.setVisibility(View.VISIBLE);
        // Each call restarts the hide timer, so the overlay stays up while titles keep changing.
        mOverlayHandler.timeToHide();
    }

    /**
     * A non-empty key hides the full list and letter bar and shows either the matching cities or
     * the no-data view; an empty key restores the full list. The result list is refilled on the
     * calling thread before the adapter is notified.
     */
    private void doSearch() {
        String key = mEdit.getText().toString();
        if(!StringUtil.isNullOrEmpty(key)){
            mLetterListView.setVisibility(View.GONE);
            mAllListView.setVisibility(View.GONE);
            mDBHelper.fillCities(key);
            if(mResultCities == null || mResultCities.size() == 0){
                mNoDataView.setVisibility(View.VISIBLE);
                mSearchListView.setVisibility(View.GONE);
            }else{
                mNoDataView.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.VISIBLE);
                mSearchAdpater.notifyDataSetChanged();
            }
        }else{
            mLetterListView.setVisibility(View.VISIBLE);
            mAllListView.setVisibility(View.VISIBLE);
            mSearchListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * A null city means leaving without setting a result, which the caller receives as
     * RESULT_CANCELED.
     */
    private void onCitySelect(CityEntity city) {
        if (city != null) {
            backResult(city);
        } else {
            finish();
        }
    }

    private void backResult(CityEntity city) {
        Intent intent = new Intent();
        // The chosen city travels under this extra key together with RESULT_OK.
        intent.putExtra("howard_jdb_key_normal", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is refused until a city has been saved, so the user cannot leave without one;
        // otherwise the screen closes without a result.
        if(SharedPreUtil.getCity() == null){
            toastMsg("请选择城市后返回");
        }else{
            onCitySelect(null);
        }
    }

    /**
     * 获取自定义的ListView标题
     * 包含当前位置+热门城市
     */
    private View getHeaderView() {
        // Three equal columns after subtracting 5.5 spacings of 10dp; for example, on a 1080px
        // screen where 10dp is 30px, (1080 - 165) / 3 = 305px.
        int width = (int)((App.getInstance().mScreenWidth - DimenUtil.dip2Px(this, 10) * 5.5f) / 3);
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.city_select_header, mAllListView, false);
        mLocView = (DrawableCenterTextView) header.findViewById(R.id.loc);
        mLocView.getLayoutParams().width = width;
        OrganizationLabels hots = (OrganizationLabels) header.findViewById(R.id.hots);
        // Placeholder until the location callback replaces it with the located city's name.
        mLocView.setText("定位中...");
        mLocView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mLocCity == null) {
                    toastMsg("请等待定位");
                } else {
                    onCitySelect(mLocCity);
                }
            }
        });
        for (final String hot : mHotCities) {
            DrawableCenterTextView item = (DrawableCenterTextView) inflater.inflate(R.layout.city_select_hot_item, hots, false);
            item.getLayoutParams().width = width;
            item.setText(hot);
            item.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Hot cities are not read from the database; the entity is built from the
                    // configured name and an empty second value.
                    onCitySelect(new CityEntity(hot,""));
                }
            });
            hots.addView(item);
        }
        return header;
    }

    static class ItemHolder {
        TextView title;
        TextView name;
    }

    /**
     * Runs as its own hide action on the looper of the thread that created it; timeToHide cancels
     * any pending hide and schedules a new one 1000 ms out, so the overlay disappears one second
     * after the last showOverlay call.
     */
    class OverlayHandler extends Handler implements Runnable{
        @Override
        public void run() {
            mOverlayView.setVisibility(View.GONE);
        }

        public void timeToHide(){
            removeCallbacks(this);
            postDelayed(this, 1000);
        }
    }

    /**
     * Opens the city database by absolute path rather than by bare name; its tables come from the
     * copied asset, so onCreate and onUpgrade have nothing to do.
     */
    static class DBHelper extends SQLiteOpenHelper {
        private static String DB_PATH = "/data/data/com.selnomex.jdb.user/databases/";
        private static String DB_NAME = "cities.db";
        private static final int DB_VERSION = 3;
        private Context mContext;
        private List<CityEntity> all;
        private List<CityEntity> search;
        /**
         * Orders cities by the first character of their pinyin only; cities sharing it keep query
         * order because Collections.sort is stable. Pinyin must be non-empty, since substring(0,1)
         * throws otherwise.
         */
        private Comparator comparator = new Comparator<CityEntity>() {
            @Override
            public int compare(CityEntity lhs, CityEntity rhs) {
                String lhsInitial = lhs.getPinyi().substring(0,1);
                String rhsInitial = rhs.getPinyi().substring(0,1);
                int flag =lhsInitial.compareTo(rhsInitial);
                if(flag==0){
                    flag = lhsInitial.compareTo(rhsInitial);
                }
                return flag;
            }
        };
        public DBHelper(Context context,List<CityEntity> all,List<CityEntity> search) {
            super(context, DB_PATH + DB_NAME, null, DB_VERSION);
            mContext = context;
            this.all = all;
            this.search = search;
        }

        public void fillAllCities(){
            fillCities(null);
        }

        /**
         * A null or empty keyword appends every row to the full list without clearing it. Any
         * other keyword replaces the search list with rows whose name or pinyin contains it,
         * passed as bound LIKE parameters. Either way the filled list is sorted afterwards.
         */
        public void fillCities(String keyword){
            List<CityEntity> results = null;
            try {
                createDataBase();
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor;
                if(StringUtil.isNullOrEmpty(keyword)){
                    cursor = db.rawQuery("select * from city",null);
                    results = this.all;
                }else{
                    String pattern = "%" + keyword + "%";
                    cursor = db.rawQuery("select * from city where name like ? or pinyin like ?",
                            new String[]{pattern, pattern});
                    results = this.search;
                    if(results != null){
                        results.clear();
                    }
                }
                while (cursor.moveToNext()) {
                    // Column 1 is read as the name and column 2 as the pinyin, so this depends on
                    // the city table's column order.
                    CityEntity city = new CityEntity();
                    city.setName(cursor.getString(1));
                    city.setPinyi(cursor.getString(2));
                    results.add(city);
                }
                cursor.close();
                db.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Collections.sort(results, comparator);
        }

        /**
         * Makes sure the database file exists before it is opened. If it cannot be opened, the
         * directory is created, any stale file is deleted, and an empty database is created and
         * then overwritten with the bundled asset. A copy failure becomes an Error, which the
         * caller's IOException handler does not catch.
         */
        public void createDataBase() throws IOException {
            boolean dbExist = checkDataBase();
            if (!dbExist) {
                try {
                    File databases = new File(DB_PATH);
                    if(!databases.exists()){
                        databases.mkdirs();
                    }
                    File dbf = new File(DB_PATH + DB_NAME);
                    if (dbf.exists()){
                        dbf.delete();
                    }
                    SQLiteDatabase.openOrCreateDatabase(dbf, null);
                    copyDataBase();
                } catch (IOException e) {
                    throw new Error("数据库创建失败");
                }
            }
        }

        /**
         * A read-only open attempt serves as the existence test; a SQLiteException means the file
         * is missing or unreadable and yields false.
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            String path = DB_PATH + DB_NAME;
            try {
                checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {

            }
            if (checkDB != null) {
                checkDB.close();
            }
            return checkDB == null ? false : true;
        }

        private void copyDataBase() throws IOException {
            InputStream myInput = mContext.getAssets().open(DB_NAME);
            String outFileName = DB_PATH + DB_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read reports the end of the stream.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
