/*
 * Serializes one UserModel to <filePath>/.data/MAMResouce.xml, replacing any earlier file, in the
 * nested layout that ParserXml reads back: xml, MAMResource, userinfo with a userno attribute,
 * then one app element per AppModel and one res element per ResourceModel. Every child element is
 * written even when its value is null, so the reader's item(0) lookups always find a node. Absent
 * names become missing attributes, and ParserXml then sees an empty string for them. The method
 * returns false only when serialization throws; file creation problems are printed or ignored.
 */
package com.welretor.com.tools.xml;

import android.os.Environment;
import android.util.Xml;

import com.welretor.com.tools.xml.models.AppModel;
import com.welretor.com.tools.xml.models.ResourceModel;
import com.welretor.com.tools.xml.models.UserModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 创建xml文件
 *
 */
public class GeneralXml
{
	/**
	 * 保存appdata列表
	 * 
	 * @param filePath
	 *            目录
	 * @param user
	 *            用户信息
	 * @return 保存失败时返回false
	 */
	public boolean SaveAppInfo(String filePath, UserModel user)
	{
		// A null or blank directory falls back to the external storage root.
		if (filePath == null || filePath.trim().length() < 1)
		{
			filePath = "" + Environment.getExternalStorageDirectory();
		}
		String path = filePath + "/.data/MAMResouce.xml";
		// The .data folder must exist before createNewFile and FileOutputStream can create the
		// file.
		File dir = new File(filePath + "/.data/");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		File fileName = new File(path);
		try
		{
			// Does nothing when the file already exists; the stream opened next truncates it
			// anyway.
			fileName.createNewFile();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(fileName);
		} catch (FileNotFoundException e)
		{
		}

		XmlSerializer xmlMamres = Xml.newSerializer();
		try
		{
			xmlMamres.setOutput(out, "UTF-8");
			// Declares UTF-8 and standalone="yes" in the XML header.
			xmlMamres.startDocument("UTF-8", true);
			xmlMamres.startTag("", "xml");
			xmlMamres.startTag("", "MAMResource");

			xmlMamres.startTag("", "userinfo");
			xmlMamres.attribute("", "userno", user.getUserNo());

			// The app elements are nested inside userinfo, so ParserXml finds them by searching
			// under each userinfo element.
			GeneralAppData(xmlMamres, user.getAppList());

			xmlMamres.endTag("", "userinfo");
			xmlMamres.endTag("", "MAMResource");
			xmlMamres.endTag("", "xml");
			xmlMamres.endDocument();
			xmlMamres.flush();
		} catch (Exception e)
		{
			// Any serializer error gives false, but the finally block still closes the stream.
			return false;
		} finally
		{
			if (null != out)
				try
				{
					out.close();
				} catch (IOException e)
				{
				}
		}
		return true;
	}

	/**
	 * The elements are written in the order packagename, version, installstatus, url, resfile.
	 * ParserXml takes the first version and url below each app, so the app's own elements must
	 * come before the res elements nested in resfile.
	 */
	private void GeneralAppData(XmlSerializer xmlMamres, List<AppModel> list)
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		if (list != null)
		{
			for (AppModel app : list)
			{
				xmlMamres.startTag("", "app");
				if (app.getAppName() != null)
				{
					xmlMamres.attribute("", "appname", app.getAppName());
				}

				xmlMamres.startTag("", "packagename");
				if (app.getAppPackageName() != null)
				{
					xmlMamres.text(app.getAppPackageName());
				}
				xmlMamres.endTag("", "packagename");

				xmlMamres.startTag("", "version");
				if (app.getVersionName() != null)
				{
					xmlMamres.text(app.getVersionName());
				}
				xmlMamres.endTag("", "version");

				xmlMamres.startTag("", "installstatus");
				if (app.getInstallStatus() != null)
				{
					xmlMamres.text(app.getInstallStatus());
				}
				xmlMamres.endTag("", "installstatus");

				xmlMamres.startTag("", "url");
				if (app.getDownloadUrl() != null)
				{
					xmlMamres.text(app.getDownloadUrl());
				}
				xmlMamres.endTag("", "url");

				// resfile is always written, even for a null list, because ParserXml casts its
				// first resfile node and reads from it.
				xmlMamres.startTag("", "resfile");
				if (app.getResourceList() != null)
				{
					GeneralResData(xmlMamres, app.getResourceList());
				}
				xmlMamres.endTag("", "resfile");

				xmlMamres.endTag("", "app");
			}
		}

	};

	/**
	 * Writes one res element per resource, with version and url children that are empty when the
	 * value is null.
	 */
	private void GeneralResData(XmlSerializer xmlMamres, List<ResourceModel> list)
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		if (list != null)
		{
			for (ResourceModel res : list)
			{
				xmlMamres.startTag("", "res");
				if (res.getResName() != null)
				{
					xmlMamres.attribute("", "resname", res.getResName());
				}

				xmlMamres.startTag("", "version");
				if (res.getResVersion() != null)
				{
					xmlMamres.text(res.getResVersion());
				}
				xmlMamres.endTag("", "version");

				xmlMamres.startTag("", "url");
				if (res.getResUrl() != null)
				{
					xmlMamres.text(res.getResUrl());
				}
				xmlMamres.endTag("", "url");
				xmlMamres.endTag("", "res");
			}

		}
	};
}
