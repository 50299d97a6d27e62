/*
 * Turns Cursor rows into an HTML table page and renders HTML into a PDF on shared storage.
 * RasReport is a lazily created singleton, and generateReport and simpleEventsReport have empty
 * bodies. firstReportPrototype returns the page as a string. createPdf cleans any such string with
 * Jsoup, then iText's XML worker writes it to a timestamped PDF. The two methods share no state.
 */
package report.core;

import android.database.Cursor;
import android.os.Environment;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class RasReport {

	protected RasReport() {

	}
	private static RasReport instance;

	public static RasReport getInstance() {
		if (instance == null) {
			instance = new RasReport();
		}
		return instance;
	}



	public void generateReport(String type,String paramters){


	}




	public void simpleEventsReport(){


	}



	public String firstReportPrototype(Cursor c){
		String html = "";

		html = "";
		html +="<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n<meta http-equiv='Content-Type' content='text/html;charset=ISO-8859-1'>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n  <head>    <title>Hello World! Site Title</title><style media='screen' type='text/css'>\nh1 {\n" +
				"  color:#ccc;\n}\ntable tr td{\n" +
				"    text-align:center;\n    border:1px solid gray;\n" +
				"    padding:4px;\n}\ntable tr th{\n" +
				"    background-color:#84C7FD;\n" +
				"    color:#fff;\n" +
				"    width: 100px;\n}\n" +
				".itext{\n" +
				"    color:#84C7FD;\n" +
				"    font-weight:bold;\n" +
				"}\n" +
				".description{\n" +
				"    color:gray;\n}" +
				""+
				"</style>"+
				"  </head>"+
				"  <body>";

		try{
			html = html+"<table>";
			// The header row is written once, from the column names. The first row's values then
			// fill the second tr that is opened in that branch.
			boolean bAlreadyHeader = false;
			// On an empty cursor the loop never runs, so the table has no rows.
			c.moveToFirst();
			while (!c.isAfterLast()){
				int y = c.getColumnCount();
				if(!bAlreadyHeader){
					html = html+"<tr>";
					for(int ii=0;ii<y;ii++){
						if(c.getColumnName(ii) != null){
							String colname = c.getColumnName(ii);
							html = html+"<th>" + colname+" </th>";
						}
					}
					html = html+"</tr>";

					html = html+"<tr>";

					bAlreadyHeader = true;
				}else{
					html = html+"<tr>";
				}

				// Data cells also use th. A null value gives an empty cell, and a read that throws
				// drops that cell, so the row ends up one cell short.
				for(int i=0;i<y;i++){
					if(c.getColumnName(i) != null){
						try{
							String value = c.getString(i);
							if(value != null){
								html = html+"<th>";
								html = html+c.getString(i);
								html = html+"</th>";
							}else{
								html = html+"<th>" +""+ "</th>";
							}

						}catch(Exception exDes){

						}
					}
				}
				html = html+"</tr>";
				c.moveToNext();
			}
			// The cursor is closed and the closing tags appended only if the loop finishes. After
			// an exception the partial HTML is returned.
			c.close();
			html = html+"</table>";

			html = html+"  </body></html>";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return html;
	}


	public void createPdf(String content) {

		File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "pdfdemo");
		if (!path.exists()) {
			// mkdirs also creates the public Documents directory when the device has none yet.
			path.mkdirs();
		}
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String strDate = dateFormat.format(date);
		// The file is named by local time to the second, so two calls within one second reuse the
		// name and the later one overwrites the file.
		File file = new File(path, strDate +".pdf");

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Rectangle my_paper = new Rectangle(PageSize.A4.getWidth() * 4, PageSize.A4.getHeight() * 2);


		Document doc = new Document(my_paper);
		PdfWriter docWriter = null;

		try {
			docWriter = PdfWriter.getInstance(doc, fOut);

		} catch (DocumentException e) {
			e.printStackTrace();
		}


		//open the document
		doc.open();


		// style, meta and title are not on the relaxed whitelist and are dropped, so the inline
		// CSS does not reach the PDF. getBytes and Charset.defaultCharset both use the platform
		// charset, so encoding and decoding agree.
		content = Jsoup.clean(content, Whitelist.relaxed());
		ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes());
		try {
			// A parse IOException is only printed, and the document is still closed below.
			XMLWorkerHelper.getInstance().parseXHtml(docWriter, doc, is,null, Charset.defaultCharset(),  new MyFont());
		} catch (IOException e) {
			e.printStackTrace();
		}



		//close the document
		doc.close();
	}




}
