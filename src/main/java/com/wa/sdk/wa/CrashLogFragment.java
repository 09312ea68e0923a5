/*
 * Lists the crash log files kept under log/crash in the app's external cache directory and lets
 * the user read or remove them. initView wires up the list and the delete-all button, reuses or
 * creates the adapter, and then fills it through loadCrashFiles. Tapping a row reads that whole
 * file into memory and shows it in a CrashDetailDialog. Delete-all clears both the directory and
 * the adapter. Both file operations do nothing unless external storage is mounted and the
 * directory exists.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wa.sdk.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashLogFragment extends BaseFragment {

    /**
     * Outlives view recreation, because initView creates it only when it is null.
     */
    private FileListAdapter crashAdapter;
    private ListView crashListView;

    public CrashLogFragment() {
    }

    private void initView(View view) {
        crashListView = (ListView)view.findViewById(R.id.wa_sdk_lv_crash);
        View deleteBtn = view.findViewById(R.id.wa_sdk_btn_crash_delete_all);
        deleteBtn.setOnClickListener(this);
        crashListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the file through an 8 KB buffer so the dialog gets the entire log at
                // once. A file that fails to open or read shows nothing.
                if (null != crashAdapter) {
                    File item = crashAdapter.getItem(position);

                    FileInputStream inputStream = null;
                    ByteArrayOutputStream outputStream = null;
                    try {
                        inputStream = new FileInputStream(item);
                        outputStream = new ByteArrayOutputStream();
                        final int bufSize = 8192;
                        byte[] buf = new byte[bufSize];
                        int readBytes = 0;
                        while ((readBytes = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, readBytes);
                        }
                        // Decodes with the platform default charset.
                        String detail = new String(outputStream.toByteArray());
                        CrashDetailDialog dialog = new CrashDetailDialog(getActivity());
                        dialog.setContent(detail);
                        dialog.show();
                    } catch (IOException e) {
                        // nothing to do
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one does not
                        // skip the other.
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != outputStream) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        });

        // Clearing a reused adapter before reloading keeps a recreated view from listing each file
        // twice.
        if (null == crashAdapter) {
            crashAdapter = new FileListAdapter(getActivity());
        } else {
            crashAdapter.clear();
        }
        crashListView.setAdapter(crashAdapter);

        loadCrashFiles();

    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstance) {
        View view = inflate.inflate(R.layout.wa_sdk_fragment_crash, container, false);
        initView(view);

        return view;
    }

    private void deleteAllCrashFiles() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Builds the same path as loadCrashFiles, so the button empties the directory the list
            // shows.
            File dir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (dir.exists() && dir.isDirectory()) {
                FileUtil.clearDir(dir);
                // The list is emptied only after the directory was found and cleared; otherwise it
                // stays as it is.
                if (null != crashAdapter) {
                    crashAdapter.clear();
                }
            }
        }
    }

    private void loadCrashFiles() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (dir.exists() && dir.isDirectory()) {
                // Every entry is added in the order listFiles returns it, with no filter by name
                // or type.
                File[] files = dir.listFiles();
                List<File> fileList = new ArrayList<File>();
                for (File file : files) {
                    fileList.add(file);
                }
                if (null != crashAdapter) {
                    crashAdapter.addFiles(fileList);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The delete-all button was registered in initView with this fragment as its listener;
        // clicks from other views are ignored.
        if (v.getId() == R.id.wa_sdk_btn_crash_delete_all) {
            deleteAllCrashFiles();
        }
    }
}
