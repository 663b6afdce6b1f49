/*
 * Lets the user browse directories under external storage, starting at the storage root, and pick
 * files to hand back to the caller. Selection changes arrive as message 20 through the
 * HandlerManager. handChecked merges them into checkedFiles, keyed by Path, and updates the
 * button, size and title. viewFiles swaps the listing in place and re-marks files already picked,
 * so selections survive moving between directories. Pressing the button sends checkedFiles with
 * the "from" extra as message 21, then finishes.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.log.Logger;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.FileAdapter;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserListActivity extends BasicActivity
{
    private static final String TAG = "SKYDRIVE";

    /**
     * Storage root path, used as the lower bound for back navigation by plain string comparison
     * with currentPath or an absolute path.
     */
    private final String ROOT = Environment.getExternalStorageDirectory().getPath();

    private List<FileInfo> files = new ArrayList<FileInfo>();

    private String currentPath;

    private TextView fileCountSizeView;
    
    private ListView listView;

    /**
     * Default cap, replaced by the MAXSELECTCOUNT extra in onCreate and passed to the adapter.
     */
    private int maxSelectCount = 9;
    
    private FileAdapter fileAdapter;
    private TextView filePathView;
    /**
     * Default label, kept only when the BUTTONTEXT extra is missing or empty.
     */
    private String buttonText = "上传";
    private String from;
    private ActionBarUtil.ActionBarContains home, title;
    private Button uploadView;
    
    public static final String MAXSELECTCOUNT = "maxselectcount";
    public static final String BUTTONTEXT = "buttontext";
    
    /**
     * Files picked across every visited directory; handChecked keeps at most one entry per path.
     */
    private ArrayList<FileInfo> checkedFiles = new ArrayList<FileInfo>();
    
    /**
     * Handles only what 20, and only when the result is a FileInfo; other payloads are ignored.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 20:
                    AsyncResult ar = (AsyncResult) msg.obj;
                    if (ar.result instanceof FileInfo)
                    {
                        FileInfo fInfo = (FileInfo) ar.result;
                        handChecked(fInfo);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filebrowser_list);

        maxSelectCount = getIntent().getIntExtra(MAXSELECTCOUNT, 9);
        // Read before initView, which picks the home title from it; the upload click also forwards
        // it.
        from = getIntent().getStringExtra("from");
        String tempButtonText = getIntent().getStringExtra(BUTTONTEXT);
        if (!TextUtils.isEmpty(tempButtonText))
        {
            buttonText = tempButtonText;
        }

        ActionBar actionBar = getSupportActionBar();
        View actionBarView = this.getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        initView();
        setListener();
        
        // Registered after initView so handChecked never runs before uploadView and the action bar
        // items exist.
        HandlerManager.getInstance().registerHandler(mHandler, 20, null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the same code 20 registered in onCreate, so no messages reach this finished
        // activity.
        HandlerManager.getInstance().unRegisterHandler(mHandler, 20);
    }

    private void initView()
    {
        listView = (ListView) this.findViewById(R.id.list);
        filePathView = (TextView) this.findViewById(R.id.file_path);
        fileCountSizeView = (TextView) this.findViewById(R.id.count_size);
        uploadView = (Button) this.findViewById(R.id.upload_files_count);

        uploadView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the checkedFiles list itself, not a copy, together with from as message
                // 21, then closes the page.
                HandlerManager.getInstance().notifyAsync(
                        21, new AsyncResult(from, checkedFiles,
                                null));
                FileBrowserListActivity.this.finish();
            }
        });
        // Argument indexes put the label before the count: label X with 0 files gives "X(0)";
        // handChecked reuses the same pattern.
        uploadView.setText(String.format("%2$s(%1$d)", 0, buttonText));
        uploadView.setEnabled(false);
        fileCountSizeView.setText(String.format(getString(R.string.choose_file_size_count),
                FileUtil.formetFileSize(0L)));
        fileAdapter = new FileAdapter(this.getApplicationContext(), files, maxSelectCount);
        listView.setAdapter(fileAdapter);

        // Seeded here because viewFiles only overwrites currentPath when a listing succeeds.
        currentPath = ROOT;
        title = new ActionBarUtil.ActionBarContains(getString(R.string.root_find_file), -1);
        String homeTitle;
        if (from.equals("from_chatting"))
        {
            homeTitle = getString(R.string.back);
        }
        else
        {
            homeTitle = getString(R.string.group_msg);
        }
        home = new ActionBarUtil.ActionBarContains(homeTitle, R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener()
        {
            @Override
            public void clickActionBarItem()
            {
                // At the root the page closes; otherwise the last path segment is cut, so "/a/b/c"
                // becomes "/a/b".
                if (ROOT.equals(currentPath))
                {

                    finish();

                }
                else
                {

                    home.setTitle(getString(R.string.file_ahead));
                    ActionBarUtil.setActionBar(FileBrowserListActivity.this, home, title, null);

                    String backPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                    viewFiles(backPath);
                }
            }

        });
        ActionBarUtil.setActionBar(this, home, title, null);
        viewFiles(currentPath); // 显示缺省的目录
    }

    /**
     * 查看文件
     */
    private void viewFiles(String filePath)
    {
        // A null listing leaves the previous files, currentPath and display unchanged.
        ArrayList<FileInfo> tmp = FileUtil.getFiles(this, filePath);
        if (tmp != null)
        {
            // The list is refilled in place because the adapter holds this same instance;
            // assigning a new list would detach it.
            files.clear();
            files.addAll(tmp);
            tmp.clear();
            currentPath = filePath;
            // The title is reset only on reaching the root; elsewhere it keeps its last text, such
            // as the chosen-count title.
            if (ROOT.equals(currentPath))
            {
                title.setTitle(getString(R.string.root_find_file));
                ActionBarUtil.setActionBar(FileBrowserListActivity.this, home, title, null);
            }

            filePathView.setText(filePath);
            // 恢复已选中文件的勾选状态
            ArrayList<FileInfo> tempCheckedFile = new ArrayList<FileInfo>();
            // Works on a copy so the matching removals below never shrink checkedFiles.
            tempCheckedFile.addAll(checkedFiles);
            int index = 0;
            // Checks are restored by full path, and each saved entry marks at most one
            // file; the scan stops once every saved entry has matched.
            while (!tempCheckedFile.isEmpty() && index < files.size())
            {
                FileInfo file = files.get(index++);
                // Directories are never matched, since only files are stored in checkedFiles.
                if (!file.IsDirectory)
                {
                    for (FileInfo checkedFile : tempCheckedFile)
                    {
                        if (checkedFile.Path.equals(file.Path))
                        {
                            file.isChecked = true;
                            // Removing during the for-each is followed at once by break, so the
                            // loop never continues over the modified list.
                            tempCheckedFile.remove(checkedFile);
                            break;
                        }
                    }
                }
            }
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回键: 未到根目录时返回上一级目录, 否则关闭页面.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key's down action is handled. At the root the page finishes, then the
        // event still falls through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
        { // 如果返回键按下
            File f = new File(currentPath);
            String parent = f.getParent();
            // getParent is null at the top of the file system, which also ends at finish.
            if (parent != null && !f.getAbsolutePath().equals(ROOT))
            {
                Log.e(TAG, "当前文件的父路径:" + parent);
                viewFiles(parent);
                return true; // 表面该事件在此已被处理,不再需要向其他组件传播该事件
            }
            else
            {
                Log.e(TAG, "已经到根目录，即将退出！");
                finish();
            }
        }

        return super.onKeyDown(keyCode, event); // 让系统来处理该事件
    }

    private void handChecked(FileInfo fInfo)
    {
        // With an empty list a checked item is added directly, skipping the duplicate scan.
        if (checkedFiles.size() == 0 && fInfo.isChecked)
        {
            checkedFiles.add(fInfo);
        }
        else
        {
            boolean have = false;
            for (FileInfo f : checkedFiles)
            {
                if (f.Path.equals(fInfo.Path))
                {
                    have = true;
                    if (!fInfo.isChecked)
                    {
                        // The stored entry with the same path is removed; the break right after
                        // prevents further iteration over the changed list.
                        checkedFiles.remove(f);
                    }
                    break;
                }
            }

            // A checked path not yet in the list is appended here.
            if (!have && fInfo.isChecked)
            {
                checkedFiles.add(fInfo);
            }
        }
        // The button is enabled only while at least one file is picked, with a matching
        // background.
        if (checkedFiles.size() > 0)
        {
            uploadView.setEnabled(true);
            uploadView.setBackgroundResource(R.drawable.btn_sure);
        }
        else
        {
            uploadView.setEnabled(false);
            uploadView.setBackgroundResource(R.color.light_gray);
        }
        uploadView.setText(String.format("%2$s(%1$d)", checkedFiles.size(), buttonText));
        // Sizes are summed as a long, so 1024 and 2048 bytes give 3072 before formatting.
        long sizeCount = 0;
        for (FileInfo f : checkedFiles)
        {
            Logger.debug("SHLF", "file path = " + f.Path);
            Logger.debug("SHLF", "file name = " + f.Name);
            Logger.debug("SHLF", "file size = " + f.Size);
            sizeCount += f.Size;
        }
        fileCountSizeView.setText(String.format(getString(R.string.choose_file_size_count),
                FileUtil.formetFileSize(sizeCount)));

        // The home label switches and the title shows the picked count, replacing the directory
        // title until the root is listed again.
        home.setTitle(getString(R.string.file_ahead));
        title.setTitle(String.format(getString(R.string.choose_file_count), checkedFiles.size()));
        ActionBarUtil.setActionBar(FileBrowserListActivity.this, home, title, null);
    }

    private void setListener()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only directories respond here by opening them; picking files reaches this
                // activity through message 20 instead.
                FileInfo fileInfo = FileBrowserListActivity.this.files.get(position);
                if (fileInfo.IsDirectory)
                {
                    viewFiles(fileInfo.Path);
                }
            }

        });
    }
}
