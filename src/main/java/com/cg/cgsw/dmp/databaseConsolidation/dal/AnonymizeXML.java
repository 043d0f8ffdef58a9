/*
 * Anonymizes the XML attachments of all documentations in the database. anonymizeXML asks
 * getIdDocumentation for every documentation id joined to a patient. For each id, readXmlKbvFile
 * copies the XMLKBVFILE blob into a temporary file. Each file is then parsed, fixed placeholder
 * values are written over its personal attributes, the file is rewritten in place, and uploadXML
 * stores it back into the same row. All queries go through the one daoFunctions instance, which
 * the constructor connects to the controller's DAO handler.
 */
package com.cg.cgsw.dmp.databaseConsolidation.dal;

import com.cg.cgsw.addon.dal.CommonFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.dao.DaoSqlField;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDaoFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AnonymizeXML extends CommonFunctions {

	private static final String XML_UPLOAD_ERROR = "Error while uploading XML";
	/**
	 * Shared by every query in this class; it only reaches a database once the constructor has
	 * given it a handler.
	 */
	private ConsolidationDaoFunctions daoFunctions = new ConsolidationDaoFunctions();

	/**
	 * Constructor
	 * 
	 * @param mainController
	 *            mainController
	 */
	public AnonymizeXML(MainController mainController) {
		super();
		this.daoFunctions.setDaoHandler(mainController.getDAOHandler());
	}

	/**
	 * read Xml kbv file of a documentation from database
	 * 
	 * @param documentationID
	 *            documentationID
	 * @return temporary file with the xmlKbvFile content, or null if none was found
	 * @throws IOException
	 *             ioException
	 * @throws SQLException
	 *             sqlException
	 */

	public File readXmlKbvFile(String documentationID) throws IOException, SQLException {

		ResultSet result = null;

		try {
			// documentationID is pasted into the SQL as it is, so callers pass it already quoted,
			// for example '42', which gives "DOC.ID_DOCUMENTATION = '42'".
			result = this.daoFunctions.executeQuery(
					"SELECT ATT.XMLKBVFILE FROM ADDON_CORE.DOCUMENTATION_SHORT AS DOC INNER JOIN ADDON_CORE.DOCUMENTATION_ATTACHMENTS AS ATT ON ATT.ID_DOCUMENTATION = DOC.ID_DOCUMENTATION AND DOC.ID_DOCUMENTATION = "
							+ documentationID);

			if (result.next()) {
				// only the first row is read
				File xmlFile = File.createTempFile("DMP_Documentation_XMLKBVFILE", ".xml");
				// The temporary file is deleted when the JVM exits, so the paths handed out by
				// getIdDocumentation stay valid only for the current run.
				xmlFile.deleteOnExit();
				readBlob(result, "XMLKBVFILE", xmlFile);
				return xmlFile;
			}
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, XML_UPLOAD_ERROR, e);
		} finally {
			// cleanup resources, once after processing
			if (result != null) {
				try {
					result.close();
				} catch (SQLException e) {
					Logger.getInstance().error(this, XML_UPLOAD_ERROR, e);
				}
			}
		}
		// Reached when no attachment row matches the id or the DAO call failed.
		return null;
	}

	/**
	 * Upload anonymzedXML to DB
	 * 
	 * @param entry
	 *            entry
	 */
	public void uploadXML(Map.Entry<String, String> entry) {
		ResultSet resultSet = null;
		FileInputStream input = null;

		ArrayList<String> resultList = new ArrayList<>();
		try {
			resultSet = daoFunctions.executeQuery("SELECT ADDON_CORE.PATIENT.ID_PATIENT, ID_DOCUMENTATION\n"
					+ "FROM ADDON_CORE.PATIENT\n"
					+ "INNER JOIN ADDON_CORE.DOCUMENTATION_SHORT ON ADDON_CORE.PATIENT.ID_PATIENT = ADDON_CORE.DOCUMENTATION_SHORT.ID_PATIENT");

			while (resultSet.next()) {
				String idDocumentation = resultSet.getString("ID_DOCUMENTATION").trim();
				idDocumentation = "'" + idDocumentation + "'";
				resultList.add(idDocumentation);
			}

			ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<>();

			File f = new File(entry.getValue());
			// The entry value is the path of the already anonymized temporary file; this stream is
			// bound as the blob and closed in the finally block after the update.
			input = new FileInputStream(f);
			DaoSqlField daoSqlField = new DaoSqlField(DaoSqlField.ESqlType.daoBlob, input);
			sqlFieldArray.add(daoSqlField);

			// The key is the quoted id from getIdDocumentation, so key '42' gives "WHERE
			// ID_DOCUMENTATION = '42'", and the ? takes the file stream as a blob.
			int affectedRows = daoFunctions.updateQuery(
					"UPDATE ADDON_CORE.DOCUMENTATION_ATTACHMENTS SET XMLKBVFILE = ? WHERE ID_DOCUMENTATION = "
							+ entry.getKey(),
					sqlFieldArray);
			// A count of 0 means no attachment row had that id, and nothing was stored.
			Logger.getInstance().debug(null, affectedRows);
		} catch (Exception e) {
			// Every failure is only logged here, so anonymizeXML cannot tell whether an upload
			// succeeded.
			Logger.getInstance().error(this, XML_UPLOAD_ERROR, e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					Logger.getInstance().error(this, "Error while closing resultSet", e);
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Logger.getInstance().error(this, XML_UPLOAD_ERROR, e);
				}
			}
		}
	}

	/**
	 * Get id of documentation from patients
	 * 
	 * @return Map<String,String> idDocumentation path
	 */
	public Map<String, String> getIdDocumentation() {
		// Maps each quoted id to its temporary file path; being a HashMap, it gives anonymizeXML
		// the files in no fixed order.
		Map<String, String> map = new HashMap<>();
		ResultSet rs = null;

		ArrayList<String> resultList = new ArrayList<>();
		try {
			rs = daoFunctions.executeQuery(
					"SELECT ADDON_CORE.PATIENT.ID_PATIENT, ID_DOCUMENTATION FROM ADDON_CORE.PATIENT INNER JOIN ADDON_CORE.DOCUMENTATION_SHORT ON ADDON_CORE.PATIENT.ID_PATIENT = ADDON_CORE.DOCUMENTATION_SHORT.ID_PATIENT");
			while (rs.next()) {
				String idDocumentation = rs.getString("ID_DOCUMENTATION").trim();
				// The quotes let the id be used as an SQL string literal, for example 42 becomes
				// '42', and the quoted form is also the map key.
				idDocumentation = "'" + idDocumentation + "'";
				resultList.add(idDocumentation);
			}
		} catch (Exception e) {
			// If the query fails partway, the ids read so far are still processed, so the result
			// may be partial or empty.
			Logger.getInstance().error(this, "Error while getting documentation id", e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					Logger.getInstance().error(this, "Error while closing resultSet", e);
				}
			}
		}

		// put id and path to XML in Map
		int size = resultList.size();
		for (int i = 0; i < size; i++) {
			// Each id has its own try, so a failure drops only that id. A null file from
			// readXmlKbvFile fails at getAbsolutePath and is skipped the same way.
			try {
				// Issues one more query per documentation, each writing its own temporary file.
				File xmlKbvFile = readXmlKbvFile(resultList.get(i));
				String absolutePath = xmlKbvFile.getAbsolutePath();
				String resultId = resultList.get(i);
				map.put(resultId, absolutePath);
			} catch (Exception e) {
				Logger.getInstance().error(this, "Error while getting documentation id", e);

			}
		}
		return map;

	}

	/**
	 * Anonymize fields in the xml files and upload them
	 */

	public void anonymizeXML() {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setNamespaceAware(true);
			// Together with the following settings, entity references are not expanded and
			// external DTDs and schemas are not loaded.
			docFactory.setExpandEntityReferences(false);
			docFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			docFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			docFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			// One builder is reused for every file in the loop below.
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// All blobs are written to temporary files before the first one is changed.
			Map<String, String> map = this.getIdDocumentation();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String filename = entry.getValue();

				// A file that fails is logged and left as it is; the next file is still anonymized.
				try {
				// parse the exported xml file
				Document doc = docBuilder.parse(filename);
				// The first two occurrences of each tag get the same values. Every file must
				// contain at least two of each tag with the named attribute; otherwise a
				// NullPointerException reaches the catch below and this file is not anonymized.
				for (int i = 0; i <= 1; i++) {

					// insert values
					Node bsnr = doc.getElementsByTagName("id").item(i);
					NamedNodeMap attrbsnr = bsnr.getAttributes();
					Node bsnrAttr = attrbsnr.getNamedItem("RT");
					// Setting the text content of an attribute node replaces the attribute's
					// value.
					bsnrAttr.setTextContent("111111111");

					Node giv = doc.getElementsByTagName("GIV").item(i);
					NamedNodeMap attr = giv.getAttributes();
					Node givAttr = attr.getNamedItem("V");
					givAttr.setTextContent("Max");

					Node fam = doc.getElementsByTagName("FAM").item(i);
					NamedNodeMap attrfam = fam.getAttributes();
					Node famAttr = attrfam.getNamedItem("V");
					famAttr.setTextContent("Mustermann");

					Node str = doc.getElementsByTagName("STR").item(i);
					NamedNodeMap attrstr = str.getAttributes();
					Node strAttr = attrstr.getNamedItem("V");
					strAttr.setTextContent("Beispielweg");

					Node hnr = doc.getElementsByTagName("HNR").item(i);
					NamedNodeMap attrhnr = hnr.getAttributes();
					Node hnrAttr = attrhnr.getNamedItem("V");
					hnrAttr.setTextContent("1");

					Node zip = doc.getElementsByTagName("ZIP").item(i);
					NamedNodeMap attrzip = zip.getAttributes();
					Node zipAttr = attrzip.getNamedItem("V");
					zipAttr.setTextContent("00000");

					Node cty = doc.getElementsByTagName("CTY").item(i);
					NamedNodeMap attrcty = cty.getAttributes();
					Node ctyAttr = attrcty.getNamedItem("V");
					ctyAttr.setTextContent("Musterstadt");

					Node cnt = doc.getElementsByTagName("CNT").item(i);
					NamedNodeMap attrcnt = cnt.getAttributes();
					Node cntAttr = attrcnt.getNamedItem("V");
					cntAttr.setTextContent("D");
				}

				// Only the first set_id element is changed.
				Node setid = doc.getElementsByTagName("set_id").item(0);
				NamedNodeMap attrsetid = setid.getAttributes();
				Node setidAttr = attrsetid.getNamedItem("RT");
				setidAttr.setTextContent("111111111");

				// The second id element, whose RT was already set in the loop, also gets its EX
				// attribute replaced.
				Node idbsnr = doc.getElementsByTagName("id").item(1);
				NamedNodeMap attridbsnr = idbsnr.getAttributes();
				Node idbsnrAttr = attridbsnr.getNamedItem("EX");
				idbsnrAttr.setTextContent("111111111");

				// The third id element gets a different EX value than the second; together with
				// the next step, each file needs at least four id elements.
				Node idlanr = doc.getElementsByTagName("id").item(2);
				NamedNodeMap attridlanr = idlanr.getAttributes();
				Node idlanrAttr = attridlanr.getNamedItem("EX");
				idlanrAttr.setTextContent("999999999");

				Node phone = doc.getElementsByTagName("telecom").item(0);
				NamedNodeMap attrphone = phone.getAttributes();
				Node phoneAttr = attrphone.getNamedItem("V");
				phoneAttr.setTextContent("tel: (0000)00000000");

				// Only RT is replaced on the fourth id element.
				Node bsnr2 = doc.getElementsByTagName("id").item(3);
				NamedNodeMap attrbsnr2 = bsnr2.getAttributes();
				Node bsnr2Attr = attrbsnr2.getNamedItem("RT");
				bsnr2Attr.setTextContent("111111111");

				Node birth = doc.getElementsByTagName("birth_dttm").item(0);
				NamedNodeMap attrbirth = birth.getAttributes();
				Node birthAttr = attrbirth.getNamedItem("V");
				birthAttr.setTextContent("1911-11-11");

				// getElementsByTagName matches the qualified name, so this finds the element only
				// when the file uses exactly the sciphox prefix.
				Node vnr = doc.getElementsByTagName("sciphox:Versichertennummer").item(0);
				NamedNodeMap attrvnr = vnr.getAttributes();
				Node vnrAttr = attrvnr.getNamedItem("V");
				vnrAttr.setTextContent("A123456789");

				// write the content into xml file
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
				Transformer transformer = transformerFactory.newTransformer();
				DOMSource source = new DOMSource(doc);
				// Writes over the same temporary file, so uploadXML reads the changed content from
				// the path still held in the entry.
				StreamResult result = new StreamResult(new File(filename));
				// With no stylesheet the transformer copies the DOM unchanged, including the new
				// attribute values.
				transformer.transform(source, result);

				System.out.println("Done");

				// Runs only after the file was rewritten; any failure above skips it and leaves
				// that database row unchanged.
				this.uploadXML(entry);
				} catch (Exception e) {
					Logger.getInstance().error(this, "Error while anonymizing xml " + entry.getKey(), e);
				}
			}

		} catch (Exception pce) {
			// Catches failures in setting up the parser, such as an unsupported feature or
			// attribute, in which case no file is processed.
			Logger.getInstance().error(this, "Error while anonymizing xml", pce);

		}
	}

}
