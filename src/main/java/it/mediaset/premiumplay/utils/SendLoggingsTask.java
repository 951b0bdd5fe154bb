/*
 * Posts a batch of logging rows to the URL in the app.logging.url property as a URL-encoded form,
 * on a background thread. The form has three fields: a name built from the channel and today's
 * date, a separator, and a data field made from every row's toString. Once the request returns,
 * the send date is stored. Every exception is printed and swallowed, and the task always returns
 * null.
 */
package it.mediaset.premiumplay.utils;

import android.os.AsyncTask;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.objects.LoggingRowContainer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SendLoggingsTask extends AsyncTask<LoggingRowContainer, Object, Object> {

    @Override
	protected Object doInBackground(LoggingRowContainer... container) {
        // Only the first container passed to execute is read; any further containers are ignored.
        if(container != null){
        	String url = ServerDataManager.getInstance().getDataModel().getStringProperty("app.logging.url");
        	InfinityApplication.log.d("LOGGING SendLoggingsTask container["+container[0].loggingRows.size()+"]url["+url+"]");
        	
        	try {
                HttpParams httpParameters = new BasicHttpParams();
                
                // Both the connection timeout and the read timeout are 60 seconds.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
                try {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeader("Accept", "application/json");
                // The date in the name has eight digits, year then month then day, in the device's
                // default time zone, giving "log_<channel>_<yyyyMMdd>".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String date = sdf.format(new Date());
                
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                NameValuePair nome = new BasicNameValuePair("nome", "log_"+Constants.CHANNEL+"_"+date);
                nameValuePairs.add(nome);
                InfinityApplication.log.d("LOGGING SendLoggingsTask container["+container[0].loggingRows.size()+"]url["+url+"]nome["+"log_"+Constants.CHANNEL+"_"+date+"]");
                // Sent as the literal text "%0d"; the form entity percent-encodes it again on the
                // wire.
                NameValuePair separator = new BasicNameValuePair("separator", "%0d");
                nameValuePairs.add(separator);
                
                // Builds text such as {d1:"rowA",d2:"rowB"}, numbering rows from 1 with commas
                // between them. Keys are unquoted and each row's text is inserted as is.
                StringBuffer jsonData = new StringBuffer("{");
                int counter = 1;
                for (BaseAbstractLoggingRow loggingRow : container[0].loggingRows) {
                	if(counter>1){
                		jsonData.append(",");
                	}
                	jsonData.append("d"+counter+":\""+loggingRow.toString()+"\"");
                	counter++;
				}
                jsonData.append("}");
                // The data is URL-encoded here and again by UrlEncodedFormEntity, so the server
                // still sees it encoded once after normal form decoding.
                NameValuePair data = new BasicNameValuePair("data", URLEncoder.encode(jsonData.toString(), "UTF-8"));
                nameValuePairs.add(data);
                
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httpPost);
                
                if (response!=null) {
                	InfinityApplication.log.d("app.label.filters.tags", "LOGGING SendLoggingsTask response["+response+"] response.getStatusLine()["+response.getStatusLine()+"]getStatusCode["+(response.getStatusLine()!=null?response.getStatusLine().getStatusCode():"no status code")+"]");	
                	if (response.getEntity() != null) {
                		// Reading the body to the end releases the connection before the client
                		// shuts down.
                		response.getEntity().consumeContent();
                	}
                }
                // Runs after any response, whatever its status code; an exception from execute
                // skips it, so the date then stays unchanged.
                ServerDataManager.getInstance().getDataStore().saveLoggingsSentDate();
                } finally {
                    // The finally block shuts the client's connections down whether the request
                    // succeeded or threw.
                    httpclient.getConnectionManager().shutdown();
                }
                
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null; 
    }
}
