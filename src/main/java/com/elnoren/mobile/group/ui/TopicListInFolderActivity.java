package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The topics in a folder (extra "folder") of a group (extra "groupInfo"): shows the folder's page.
 */
public class TopicListInFolderActivity extends WebAppViewerActivity {
    public static final String FOLDER_URL = "https://group.campus-app.example/topics/folder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Group group = getIntent().getParcelableExtra("groupInfo");
        TopicFolder folder = getIntent().getParcelableExtra("folder");
        getIntent().putExtra("url", FOLDER_URL + "?bbsid=" + group.getBbsid() + "&folderUuid=" + folder.getFolder_uuid());
        setTitle(group.getName());
        super.onCreate(savedInstanceState);
    }
}
