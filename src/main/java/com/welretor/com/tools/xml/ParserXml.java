/*
 * Parses the catalog XML written by GeneralXml back into a UserModel for one user number, using
 * DOM. The three static fields act as a one-entry cache shared by all instances. A call reparses
 * only when the file's modification time, the resolved path or the user number differs from the
 * cached one, or when nothing was cached. Parse and I/O errors are swallowed, which yields null,
 * and that null is cached too.
 */
package com.welretor.com.tools.xml;

import android.os.Environment;

import com.welretor.com.tools.xml.models.AppModel;
import com.welretor.com.tools.xml.models.ResourceModel;
import com.welretor.com.tools.xml.models.UserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 获取授权信息
 *
 */
public class ParserXml
{
	/**
	 * File.lastModified returns 0 for a missing file, so a missing catalog matches this initial
	 * value; CurrentData stays null, which still forces a reparse on every call.
	 */
	private static long LastModeifyTime = 0;

	private static String LastFilePath = null;

	private static UserModel CurrentData = null;

	public UserModel GetXmlData(String filePath, String userno)
	{
		if (filePath == null || filePath.trim().length() < 1)
		{
			filePath = "" + Environment.getExternalStorageDirectory();
		}
		filePath += "/.data/MAMResouce.xml";
		UserModel user = null;
		File file = new File(filePath);
		// userno must not be null because equals is called on it, and also on CurrentData's user
		// number.
		if (LastModeifyTime != file.lastModified() || !filePath.equals(LastFilePath) || CurrentData == null || !userno.equals(CurrentData.getUserNo()))
		{
			InputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(filePath);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(inputStream);
				Element root = doc.getDocumentElement();
				// Searches all descendants of the root, not only direct children.
				NodeList userinfo = root.getElementsByTagName("userinfo");

				for (int i = 0; i < userinfo.getLength(); i++)
				{
					Element menu = (Element) userinfo.item(i);
					String infoname = menu.getAttribute("userno");
					// There is no break, so if several userinfo elements share the user number,
					// the last one wins.
					if (userno.equals(infoname))
					{
						user = new UserModel();
						user.setUserNo(infoname);
						user.setAppList(GetAppList(menu));
					}
				}
			} catch (FileNotFoundException e)
			{
			} catch (ParserConfigurationException e)
			{
			} catch (SAXException e)
			{
			} catch (IOException e)
			{
			} finally
			{
				if (null != inputStream)
					try
					{
						inputStream.close();
					} catch (IOException e)
					{
					}
			}
			// Recorded even after a failed parse, so the cache key always reflects the latest
			// attempt.
			LastModeifyTime = file.lastModified();
			LastFilePath = filePath;
			CurrentData = user;
		} else
		{
			user = CurrentData;
		}
		return user;
	}

	private List<AppModel> GetAppList(Element root)
	{
		// Finds app elements at any depth under this userinfo.
		NodeList applist = root.getElementsByTagName("app");
		List<AppModel> apps = new ArrayList<AppModel>();
		for (int j = 0; j < applist.getLength(); j++)
		{
			AppModel app = new AppModel();
			Element menu = (Element) applist.item(j);
			app.setAppName(menu.getAttribute("appname"));
			// Each lookup takes the first matching descendant, which is the app's own element
			// because GeneralXml writes it before the nested resfile content. A missing element
			// makes item(0) null and throws a NullPointerException, which the caller's catch
			// blocks do not handle.
			app.setAppPackageName(menu.getElementsByTagName("packagename").item(0)
					.getTextContent());
			app.setVersionName(menu.getElementsByTagName("version").item(0).getTextContent());
			app.setInstallStatus(menu.getElementsByTagName("installstatus").item(0).getTextContent());
			app.setDownloadUrl(menu.getElementsByTagName("url").item(0).getTextContent());
			app.setResourceList(GetResList(menu.getElementsByTagName("resfile")));
			apps.add(app);

		}
		return apps;
	}

	private List<ResourceModel> GetResList(NodeList nl)
	{
		List<ResourceModel> resources = new ArrayList<ResourceModel>();
		if (nl != null)
		{
			// Reads only the first resfile element of the app; the app must contain one, or the
			// cast and call fail on null.
			NodeList dataitem = ((Element) nl.item(0)).getElementsByTagName("res");
			if (dataitem != null)
			{
				for (int i = 0; i < dataitem.getLength(); i++)
				{
					ResourceModel res = new ResourceModel();
					Element ele = (Element) dataitem.item(i);
					res.setResName(ele.getAttribute("resname"));
					// Each res element needs url and version children, as GeneralXml always writes
					// them.
					res.setResUrl(ele.getElementsByTagName("url").item(0).getTextContent());
					res.setResVersion(ele.getElementsByTagName("version").item(0)
							.getTextContent());
					resources.add(res);
				}
			}
			return resources;
		} else
			return resources;
	}
}
