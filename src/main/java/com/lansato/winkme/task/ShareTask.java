/*
 * Shares one promotion in two steps. doInBackground downloads the promotion's first image URL into
 * the external storage root and returns the file, or null on any failure. onPostExecute then runs
 * on the main thread and either shows a failure toast or opens a chooser that carries the file as
 * stream and the title and description as text. The ShareTaskInterface callbacks bracket the work
 * so the caller can show and hide its progress.
 */
package com.lansato.winkme.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.widget.Toast;

import com.lansato.winkme.R;
import com.lansato.winkme.interfaces.ShareTaskInterface;
import com.lansato.winkme.model.AdvertisementVO;
import com.lansato.winkme.util.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves the promotion's first image to external storage, then offers it with the promotion's
 * text to a share chooser.
 */
public class ShareTask extends AsyncTask<Void, Void, File> {

    private AdvertisementVO advertisementVO;
    private Context context;
    private ShareTaskInterface taskInterface;

    public ShareTask(AdvertisementVO advertisementVO, Context context, ShareTaskInterface taskInterface) {
        this.advertisementVO = advertisementVO;
        this.context = context;
        this.taskInterface = taskInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskInterface.onPreExecuteShareTaskInterface();
    }

    @Override
    protected File doInBackground(Void... non) {
        String link = advertisementVO.getField_image()[0];
        // The name is the nid plus the link's extension, so nid 7 with a link ending in a.b.png
        // gives 7.png. Sharing the same promotion again overwrites that file.
        File file = new File(Environment.getExternalStorageDirectory(),
                advertisementVO.getNid() + "." + FileUtil.getFileExtention(link));
        OutputStream output = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpResponse response = client.execute(new HttpGet(link));
            // The whole body is read into memory before the file is opened, so a failed download
            // never opens the output file.
            byte[] image = EntityUtils.toByteArray(response.getEntity());
            output = new FileOutputStream(file);
            output.write(image);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on both paths, and output is still null when the failure came before the
            // file was opened.
            FileUtil.close(output);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // It is called before the result check, so the caller's progress state ends on both the
        // failure and the success path.
        taskInterface.onPostExecuteShareTaskInterface();
        if (file == null) {
            Toast.makeText(context, R.string.operation_not_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(advertisementVO.getNode_title() + "<br>"
                + advertisementVO.getField_description()).toString());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
