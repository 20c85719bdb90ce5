/*
 * Provides blocking HTTP helpers built on the Apache HttpClient. read drains an InputStream into a
 * byte array. sendHttpPost form-encodes a parameter map as UTF-8, posts it to a URL and hands a
 * 200 response body to read. The instance methods htt and httppost both target the path field and
 * package the same four query fields as a JSON object: htt sends it as the raw request body,
 * httppost as a single form field named json.
 */
package com.rentatia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Tools {

	/**
	 * 读取inputstream中的数据
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static byte[] read(InputStream is) throws Exception {
		// Copies in 1024-byte chunks until read returns -1. Only the length actually filled on
		// each pass is written, so a short final read adds no stale bytes. Both streams are closed
		// on a normal return, and an empty stream yields a zero-length array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int length = 0;
		while ((length = is.read(b)) != -1) {
			bos.write(b, 0, length);
		}
		bos.close();
		is.close();
		return bos.toByteArray();
	}

	/**
	 * 根据url和请求参数，提交请求并得到返回的数据
	 * 
	 * @param path
	 * @param params
	 * @return 响应码不是200时返回null
	 * @throws Exception
	 */
	public static byte[] sendHttpPost(String path,
			Map<String, String> params) throws Exception {
		byte[] b = null;

		// A null or empty map leaves this list empty, so an empty form body is posted.
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		if (params != null && !params.isEmpty()) {

			for (Map.Entry<String, String> entry : params.entrySet()) {

				list.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));

			}
		}
		HttpClient client = new DefaultHttpClient(); // 创建DefaultHttpClient对象，用来执行客户的请求
		HttpPost post = new HttpPost(path);// 表示这是post请求
		System.out.println("yyyyyyyyyyyyyyyyyyyyyy");
		// 创建UrlEncodedFormEntity对象，传输编码为utf-8，传输内容为list
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
		post.setEntity(entity);
		System.out.println("uuuuuuuuuulkkkkkkkkkkkk");
		HttpResponse httpResponse = client.execute(post);// 执行请求，并获得response
		System.out.println("uuuuuuuuuulkkkkkkkkkkkk");
		// Any status other than 200 skips reading the body, so b stays null. Callers must handle
		// that null as well as any exception thrown by execute.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {// 如果请求响应码为200，即成功
	
			InputStream is = httpResponse.getEntity().getContent();// 获得返回的数据
			System.out.println("is==================is"+is);
			b = read(is);// 调用read函数获得返回的字节内容b

		}

		return b;

	}
	
/**
 * Endpoint shared by htt and httppost.
 */
String path = "http://192.168.0.114:9080/ecx/page/wap/queryProductList";

/**
 * Posts the four query fields as a JSON string body (a StringEntity, not form-encoded) and prints
 * the response text. The status code is never checked, so error bodies are printed as well.
 */
public void htt() throws Exception {
        HttpPost request = new HttpPost(path);
        JSONObject param = new JSONObject();
        param.put("shopId", "1");
        param.put("productTypeId", "1");
        param.put("page", "0");
        param.put("pageSize", "10");
        StringEntity se = new StringEntity(param.toString());
        request.setEntity(se);
        HttpResponse httpResponse = new DefaultHttpClient().execute(request);
        String retSrc = EntityUtils.toString(httpResponse.getEntity());
        System.out.println("retSrc=============="+retSrc);
    }

    /**
     * Wraps the same four query fields in one form field named json, so the JSON text is
     * URL-encoded into the body instead of sent raw as in htt.
     */
    public void httppost() throws Exception{
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(path);
        List<NameValuePair> nameVuePair =new ArrayList<NameValuePair>();
        
        //创建json对象
        JSONObject jsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        jsonObject.put("shopId", "1");
        jsonObject.put("productTypeId", "1");
        jsonObject.put("page", "0");
        jsonObject.put("pageSize", "10");


        nameVuePair.add(new BasicNameValuePair("json", jsonObject.toString()));
        httpPost.setEntity(new UrlEncodedFormEntity(nameVuePair));
    }
	}
