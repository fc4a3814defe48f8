/*
 * Hosts the home screen: a three-column grid of seven category tiles, a side drawer, a button
 * leading to the file-transfer screen, and a frame holding a small native ad. Each tile or drawer
 * choice first goes through a full-screen ad callback from MobileAdsControl and then adds a
 * fragment on top of the drawer layout. Each fragment is tagged with its class name, so a second
 * tap finds the tag and adds no duplicate. The static mainActivity field and the public
 * sqLiteTrash database are shared state; onCreate opens the database before the startup clean-up
 * uses it, and onDestroy closes it. onServerStart, onServerError and onServerStop are public entry
 * points for server events, and a server start is announced as an ACTION broadcast carrying
 * Converter.actions.
 */
package dev.garriren.airdroid.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.snatik.storage.Storage;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.Utils;
import dev.garriren.airdroid.adapters.ItemHomeAdapter;
import dev.garriren.airdroid.ads.MobileAdsControl;
import dev.garriren.airdroid.asynctasks.RecycleBinAsyncTask;
import dev.garriren.airdroid.fragments.FragmentApplication;
import dev.garriren.airdroid.fragments.FragmentDocuments;
import dev.garriren.airdroid.fragments.FragmentFileTransferAction;
import dev.garriren.airdroid.fragments.FragmentMp3;
import dev.garriren.airdroid.fragments.FragmentPhoto;
import dev.garriren.airdroid.fragments.FragmentPlayMp3;
import dev.garriren.airdroid.fragments.FragmentRecycleBin;
import dev.garriren.airdroid.fragments.FragmentVideos;
import dev.garriren.airdroid.helper.DatabaseHelper;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.managers.ServerManager;
import dev.garriren.airdroid.models.ItemAction;
import dev.garriren.airdroid.models.ItemHome;
import dev.garriren.airdroid.models.ItemStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used only by the 30-day clean-up to delete recycle-bin files from disk.
     */
    private Storage storage;
    private Button btnStartServer;
    private RecyclerView rcvHome;
    private ImageView imgNav;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ArrayList<ItemHome> arrayList;
    private ItemHomeAdapter adapter;
    /**
     * Each view is inflated once in onCreate and handed out again by its getter, so the same
     * instance is reused wherever it is shown.
     */
    private View nativeAdsSmall,nativeAdsStorage,nativeAdsBig;
    private TextView tvHead,tvDes;
    private ImageView banner;
    private FrameLayout frameLayout;
    private ServerManager mServerManager;
    public String IP_CONNECTION;
    public static final String KEY_ARRAY = "array";
    /**
     * Set in onCreate; the clean-up callback reaches the trash database through this static
     * reference.
     */
    public static MainActivity mainActivity;
    public static final String ACTION = "action";
    private CardView cardAds;
    /**
     * Set to 1 when Music is opened; getNativeAdsStorage reads it to choose dark ad colours.
     */
    public int checkBackground = 0;
    private static final String TAG = "appdebug";
    /**
     * Set to 3 when the big native ad reports action 3, then passed to FragmentPlayMp3 by
     * onPlayMusic.
     */
    public int isCheck ;
    public SQLiteDatabase sqLiteTrash ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Opened first, so it is ready for DeleteItemLimited30Days at the end of onCreate;
        // onDestroy closes it.
        sqLiteTrash = DatabaseHelper.loadDatabase("trash.db",this);

        mainActivity = MainActivity.this;

        MobileAdsControl.addBannerAds(this);

        MobileAdsControl.addInterAds(this);


        storage = new Storage(this);

        initID();

        mServerManager = new ServerManager(this);

        // Paired with unRegister in onDestroy.
        mServerManager.register();

        initView();
        setNavigationView();
        // setNativeAdsSmall must run before setNativeAds(getNativeAdsSmall()), or the frame would
        // receive a null view.
        setNativeAdsSmall();
        setNativeAdsStorage();
        setNativeAdsBig();
        checkPermission();
        setNativeAds(getNativeAdsSmall());
        // Runs as a background task, so onCreate returns before any expired item is removed.
        DeleteItemLimited30Days();

    }

    private void initID(){
        btnStartServer = findViewById(R.id.btn_start_server);
        imgNav         = findViewById(R.id.imgNav);
        drawer         = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation);
        banner         = findViewById(R.id.banner);
        frameLayout    = findViewById(R.id.frameNull);


        // The banner image is loaded through Glide rather than set directly on the view.
        Glide.with(this).load(R.drawable.bg_banner).into(banner);

        arrayList = new ArrayList<>();

        rcvHome = findViewById(R.id.rcvHome);

        // The click listener below branches on positions 0 to 6, so these entries must stay in
        // this order. Each list index also matches the tile's third constructor argument.
        arrayList.add(0,new ItemHome(R.drawable.home_app,"Apps",0));
        arrayList.add(1,new ItemHome(R.drawable.home_photo,"Photos",1));
        arrayList.add(2,new ItemHome(R.drawable.home_video,"Videos",2));
        arrayList.add(3,new ItemHome(R.drawable.home_music,"Music",3));
        arrayList.add(4,new ItemHome(R.drawable.ic_doc,"Documents",4));
        arrayList.add(5,new ItemHome(R.drawable.home_file,"File Explorer",5));
        arrayList.add(6,new ItemHome(R.drawable.home_bin,"Recycle Bin",6));

        // Three columns for seven tiles give rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);

        adapter = new ItemHomeAdapter(this,arrayList);
        rcvHome.setNestedScrollingEnabled(false);
        rcvHome.setLayoutManager(gridLayoutManager);
        rcvHome.setAdapter(adapter);

        // Every branch navigates only inside the ad callback. A position outside 0 to 6 does
        // nothing.
        adapter.setItemOnClick((itemHome, position) -> {

            if(position == 4){
                MobileAdsControl.addFullScreenAdsClick((adType, action) -> showDocumentFragment());
            }else if(position == 1){
                MobileAdsControl.addFullScreenAdsClick((adType, action) -> showPhotoFragment());
            }else if(position == 2){
                MobileAdsControl.addFullScreenAdsClick((adType, action) -> showVideoFragment());
            }else if(position == 3){
                MobileAdsControl.addFullScreenAdsClick((adType, action) -> {
                    // Set before the music fragment opens so that getNativeAdsStorage picks dark
                    // colours. Nothing in this class sets it back to 0.
                    checkBackground = 1;
                    showMp3Fragment();
                });
            }else if(position == 0){

                MobileAdsControl.addFullScreenAdsClick((adType, action) -> {
                    Log.d(TAG, "showApp: ");
                    showAppFragment();
                });
            }else if(position == 5){
                MobileAdsControl.addFullScreenAdsClick((adType, action) -> {
                    Log.d(TAG, "initID: ");
                    // File Explorer opens a separate activity rather than a fragment.
                    openFileDirectoryActivity();
                });
            }else if(position == 6){
                MobileAdsControl.addFullScreenAdsClick((adType, action) -> showRecycleBin());
            }

        });

    }

    private void initView(){
        btnStartServer.setOnClickListener(view -> {
            int permissionCheck  =  ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // If location access is missing, the button only requests it, with request code 1. The
            // transfer screen then opens on a later tap, once the permission is granted.
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            }else{
                MobileAdsControl.addFullScreenAdsClick((adType, action) -> showFileTransferAction());
            }
        });

        // The drawer slides in from the start edge, which is left in left-to-right layouts.
        imgNav.setOnClickListener(view -> drawer.openDrawer(Gravity.START));

    }

    // Permanently removes recycle bin items that were deleted at least 30 days ago, once
    // RecycleBinAsyncTask has delivered them
    private void DeleteItemLimited30Days(){

        new RecycleBinAsyncTask(this, new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> itemStorages) {
                // Must match the format of getDateDel, or parsing throws and the error is only
                // logged. The "ads" slots carry no date and are skipped the same way.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                for(int i = 0; i < itemStorages.size(); i++){

                    // Stays 0 when the date is null or cannot be parsed, so such items are never
                    // deleted.
                    long timeRemove = 0;
                    try {
                        Date date = dateFormat.parse(itemStorages.get(i).getDateDel());
                        long milis = date.getTime();

                        Calendar today = Calendar.getInstance();
                        long todayMil = today.getTimeInMillis();

                        // Example: an item deleted 31 days ago gives 31 × 86,400,000 =
                        // 2,678,400,000 ms, which passes the 30-day test below.
                        timeRemove = todayMil - milis;

                    }catch (ParseException | NullPointerException p){
                        Log.e(TAG, "SyncDelete: "+ p );
                    }

                    // 30L forces long arithmetic. The limit is 2,592,000,000 ms, above the int
                    // maximum of 2,147,483,647, so int arithmetic would overflow.
                    if(timeRemove >= 30L * 24 * 60 * 60 * 1000){
                        // The file on disk is deleted first, then the TRASH row is deleted by id.
                        storage.deleteFile(itemStorages.get(i).getUriNew());
                        SQLiteStatement statement = mainActivity.sqLiteTrash.compileStatement("DELETE FROM TRASH WHERE id == ?");
                        // The numeric id is bound as text.
                        statement.bindString(1, String.valueOf(itemStorages.get(i).getIdCur()));
                        statement.executeUpdateDelete();
                        statement.close();
                    }
                }
            }

            @Override
            public void onUpdateProgress(ItemStorage itemStorage) {

            }
        }).execute();

    }

    /**
     * Adds the fragment over the whole drawer layout instead of replacing the current one, and
     * records a back-stack entry so Back removes it. commitAllowingStateLoss avoids a crash when
     * this runs after the state is saved, but the transaction may then be lost.
     */
    public void addFragment(Fragment fragment, String tag, String backStack) {
        getSupportFragmentManager().beginTransaction().addToBackStack(backStack)
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_en, R.anim.pop_ex)
                .add(R.id.drawer, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Each show method follows the same pattern: it adds its fragment only when no fragment with
     * its class-name tag is present.
     */
    public void showDocumentFragment(){
        if (getSupportFragmentManager().findFragmentByTag(FragmentDocuments.class.getName()) == null) {
            addFragment(FragmentDocuments.newInstance(), FragmentDocuments.class.getName(), FragmentDocuments.class.getName());
        }
    }

    public void showPhotoFragment(){
        if (getSupportFragmentManager().findFragmentByTag(FragmentPhoto.class.getName()) == null) {
            addFragment(new FragmentPhoto(), FragmentPhoto.class.getName(), FragmentPhoto.class.getName());
        }
    }

    public void showVideoFragment(){
        if (getSupportFragmentManager().findFragmentByTag(FragmentVideos.class.getName()) == null) {
            addFragment(new FragmentVideos(), FragmentVideos.class.getName(), FragmentVideos.class.getName());
        }
    }

    public void showMp3Fragment(){
        if (getSupportFragmentManager().findFragmentByTag(FragmentMp3.class.getName()) == null) {
            addFragment(new FragmentMp3(), FragmentMp3.class.getName(), FragmentMp3.class.getName());
        }
    }

    public void showAppFragment(){
        if (getSupportFragmentManager().findFragmentByTag(FragmentApplication.class.getName()) == null) {
            addFragment(new FragmentApplication(), FragmentApplication.class.getName(), FragmentApplication.class.getName());
        }
    }

    public void showFileTransferAction(){
        if (getSupportFragmentManager().findFragmentByTag(FragmentFileTransferAction.class.getName()) == null) {
            addFragment(new FragmentFileTransferAction(), FragmentFileTransferAction.class.getName(), FragmentFileTransferAction.class.getName());
        }
    }

    public void openFileDirectoryActivity(){
        Intent intent = new Intent(this, FileDirectoryActivity.class);

        startActivity(intent);

    }

    /**
     * The fragment gets its list, start position and the current isCheck before it is added, so a
     * later change to isCheck does not reach an open player.
     */
    public void onPlayMusic(ArrayList<ItemStorage> itemStorages, int position) {
        if (getSupportFragmentManager().findFragmentByTag(FragmentPlayMp3.class.getName()) == null) {
            FragmentPlayMp3 fragment = FragmentPlayMp3.newInstance();
            fragment.setItemStorageArrayList(itemStorages);
            fragment.setPosition(position);
            fragment.setIsCheck(isCheck);
            Log.d(TAG, "onPlayMusic: " +isCheck);
            addFragmentMusic(fragment, FragmentPlayMp3.class.getName(), FragmentPlayMp3.class.getName());
        }
    }

    /**
     * Same as addFragment but with the top slide animations used by the music player.
     */
    public void addFragmentMusic(Fragment fragment, String tag, String backStack) {
        getSupportFragmentManager().beginTransaction().addToBackStack(backStack)
                .setCustomAnimations(R.anim.top_en, R.anim.top_ex, R.anim.pop_top, R.anim.pop_top_ex)
                .add(R.id.drawer, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void showRecycleBin(){
        if (getSupportFragmentManager().findFragmentByTag(FragmentRecycleBin.class.getName()) == null) {
            addFragment(new FragmentRecycleBin(), FragmentRecycleBin.class.getName(), FragmentRecycleBin.class.getName());
        }
    }

    private void setNavigationView() {
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours.
        navigationView.setItemIconTintList(null);
    }

    public void startServer() {
        // A missing permission is requested and the server waits for it: the transfer screen calls
        // this again on resume, after the prompt. A Toast shows only when the request call throws.
        if(!checkPermissionForReadExternalStorage()) {
            try {
                requestPermissionForReadExternalStorage();
                return;
            } catch (Exception e) {
                Toast.makeText(this, "Cannot start server", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(!checkPermissionForWriteExternalStorage()) {
            try {
                requestPermissionForWriteExternalStorage();
                return;
            } catch (Exception e) {
                Toast.makeText(this, "Cannot start server", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached only when both storage permissions are granted, or on API levels below 23.
        mServerManager.startServer();
    }

    public boolean checkPermissionForReadExternalStorage() {
        int result = 0;
        // Below API 23 permissions are granted at install, so this returns true there.
        if(Build.VERSION.SDK_INT >= 23) {
            result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Request code 3 is shared by the read and write requests. The exception is rethrown so that
     * startServer shows its Toast.
     */
    public void requestPermissionForReadExternalStorage() throws Exception {
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same rule as the read check: below API 23 it returns true.
     */
    public boolean checkPermissionForWriteExternalStorage() {
        int result = 0;
        if(Build.VERSION.SDK_INT >= 23) {
            result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestPermissionForWriteExternalStorage() throws Exception {
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void onServerStart(String address) {
        // A null or empty address is ignored, and IP_CONNECTION keeps its previous value.
        if (!TextUtils.isEmpty(address)) {
            IP_CONNECTION = "http://" + address + ":8080/";

            ItemAction action = new ItemAction();
            action.setName("Server is started!");
            Calendar calendar = Calendar.getInstance();
            action.setTime(Converter.format.format(calendar.getTime()));
            action.setIcon(R.drawable.ic_start);
            // Converter.actions is a shared static list. The new entry is appended and the whole
            // list is broadcast, so receivers get every action recorded so far.
            Converter.actions.add(action);

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(KEY_ARRAY, Converter.actions);
            intent.setAction(ACTION);
            sendBroadcast(intent);
        }
    }

    public void onServerError(String message) {
        // The error text replaces the URL, so readers of IP_CONNECTION get either a URL or a
        // message.
        IP_CONNECTION = message;

    }

    public void onServerStop() {
        mServerManager.stopServer();

    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate setup: server registration, trash database and ad load listener.
        super.onDestroy();
        mServerManager.unRegister();
        sqLiteTrash.close();
        MobileAdsControl.removeOnLoad();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Re-sends the full action list to ACTION receivers when an uninstall succeeds.
            case FragmentApplication.UNINSTALL_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(KEY_ARRAY, Converter.actions);
                    intent.setAction(ACTION);
                    sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Asks for write access at start-up with request code 1, the same code the location request
     * uses.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.nav_home:
                // The drawer is open while an item is chosen, so this call closes the drawer
                // rather than popping a fragment.
                MainActivity.this.onBackPressed();
                break;
            case R.id.nav_file:
                drawer.closeDrawer(Gravity.START);
                // Reuses the start button's location check and ad flow.
                btnStartServer.performClick();
                break;
            case R.id.nav_recycle:
                drawer.closeDrawer(Gravity.START);
                showRecycleBin();
                break;
            case R.id.nav_rate :
                Utils.rateApp("com.airglobal.air.file",this);
                break;
            case R.id.nav_share :
                Utils.shareLinkApp("com.airglobal.air.file",this);
                break;
        }
        // Returning true marks the item as selected for every id, including those not handled.
        return true;
    }

    private void setNativeAdsSmall(){
        // Inflated with no parent so that setNativeAds can later attach it to the frame.
        nativeAdsSmall = LayoutInflater.from(this).inflate(R.layout.native_small,null,false);

        MobileAdsControl.addNativeAdsSmall(nativeAdsSmall, (adType, action) -> {
            // An ad action of 1 is re-sent as a broadcast whose action string is "1".
            if(action == 1){
                Intent intent = new Intent();
                intent.setAction("1");
                sendBroadcast(intent);
            }
        });
    }

    private void setNativeAdsStorage(){
        nativeAdsStorage = LayoutInflater.from(MainActivity.this).inflate(R.layout.native_ads_storage,null,false);

        MobileAdsControl.showNativeAdsStorage(nativeAdsStorage, (adType, action) -> {
            if(action == 1){
                Intent intent = new Intent();
                intent.setAction("1");
                sendBroadcast(intent);
            }
        });
    }

    private void setNativeAdsBig(){
        nativeAdsBig = LayoutInflater.from(MainActivity.this).inflate(R.layout.ads_native_big,null,false);

        MobileAdsControl.showNativeAdsBig(nativeAdsBig, (adType, action) -> {
            if(action == 1){
                Intent intent = new Intent();
                intent.setAction("1");
                sendBroadcast(intent);
            }else if(action == 3){
                // Records action 3 for onPlayMusic to pass on to the music player.
                isCheck = 3;
            }
        });
    }

    public View getNativeAdsSmall() {
        return nativeAdsSmall;
    }

    public View getNativeAdsStorage() {
        // Views are looked up and recoloured on every call, based on checkBackground. Because the
        // same view is returned each time, the colours change wherever it is shown.
        cardAds = nativeAdsStorage.findViewById(R.id.nativeAds);
        tvHead = nativeAdsStorage.findViewById(R.id.ad_headline);
        tvDes = nativeAdsStorage.findViewById(R.id.ad_body);
        if(checkBackground == 1){
            cardAds.setCardBackgroundColor(Color.parseColor("#2D2E2D"));
            tvHead.setTextColor(Color.WHITE);
            tvDes.setTextColor(Color.parseColor("#7C7E7F"));
        }else{
            cardAds.setCardBackgroundColor(Color.WHITE);
            tvHead.setTextColor(Color.parseColor("#0099cc"));
            tvDes.setTextColor(Color.parseColor("#000000"));
        }

        return nativeAdsStorage;
    }

    public View getNativeAdsBig() {
        return nativeAdsBig;
    }

    public void setNativeAds(View nativeAds){
        if(frameLayout != null){
            try {
                // Clears the frame first so it holds one ad at a time. Any exception from adding,
                // such as the view already having another parent, is swallowed and the frame may
                // stay empty.
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAds);
                frameLayout.requestLayout();
            }catch (Exception e){}
        }
    }

    /**
     * Set by the first Back press on the home screen; a second press within 3 seconds finishes the
     * activity.
     */
    public boolean isExit = false;

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then pops added fragments, and only then goes through the
        // two-press exit.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (count > 0) {
            super.onBackPressed();
        } else {
            if (isExit){
                finish();
            }else {
                Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
                isExit = true;
                // reset after 3 seconds if the user doesn't press back again
                new Handler().postDelayed(() -> isExit = false, 3000);
            }

        }
    }
}
