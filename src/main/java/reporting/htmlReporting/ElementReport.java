/*
 * Builds an HTML table of one element's name, type, box type, size, position, rotation and public
 * parameters, writes it as UTF-8 into the reports folder, and may open it. Every name and value
 * passes through escape before it goes into the page. A write failure is rethrown as a
 * RuntimeException that names the file.
 */
package reporting.htmlReporting;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.program.Program;

import melrorio.object3d.KitchenElement;
import param.MechanicPublicParam;

/**
 * The HTML report of one kitchen element, written to the reports folder (the setting
 * "reports.dir", by default "reports" in the working folder); the setting "reports.open" (true by
 * default) lets a written report be shown.
 */
public class ElementReport {
	private final KitchenElement element;

	public ElementReport(KitchenElement element) {
		this.element = element;
	}

	public static File getReportsFolder() {
		return new File(System.getProperty("reports.dir", "reports"));
	}

	/**
	 * Writes the report; open: shows it with the program the desktop gives to HTML files.
	 */
	public File generate(boolean open) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(element.getName())).append("</title></head><body>\n<h1>").append(escape(element.getName()))
				.append("</h1>\n<table border=\"1\">\n");
		row(html, "Type", element.getType().name());
		// An element without a design object gets an empty box type cell.
		row(html, "Type de caisson", element.getDesignObject() == null ? "" : element.getDesignObject().getDesignCaissonType());
		row(html, "Dimensions (mm)", mm(element.getRealWorldDimension().x) + " x " + mm(element.getRealWorldDimension().y) + " x "
				+ mm(element.getRealWorldDimension().z));
		// The position row is left out when the element has no position; the dimensions row is
		// always written.
		if (element.getRealWorldPosition() != null)
			row(html, "Position (mm)", mm(element.getRealWorldPosition().x) + ", " + mm(element.getRealWorldPosition().y) + ", "
					+ mm(element.getRealWorldPosition().z));
		row(html, "Rotation (°)", String.valueOf(element.getRotation()));
		for (MechanicPublicParam param : element.getMechanicDesign().getPublicParams().values())
			row(html, param.getName(), param.getDefaultvalue());
		html.append("</table>\n</body></html>\n");
		File folder = getReportsFolder();
		folder.mkdirs();
		// Every character other than a letter, digit, underscore, dot or hyphen becomes an
		// underscore, so "Bas 60/2" gives "Bas_60_2.html". Two names that differ only in such
		// characters write the same file.
		File file = new File(folder, element.getName().replaceAll("[^\\w.-]", "_") + ".html");
		try {
			Files.write(file.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("unable to write the report " + file, e);
		}
		// The report opens only when both the argument and the setting allow it; any setting value
		// other than "true", in any letter case, turns opening off.
		if (open && Boolean.parseBoolean(System.getProperty("reports.open", "true")))
			Program.launch(file.getAbsolutePath());
		return file;
	}

	private static long mm(float metres) {
		// Converts metres to whole millimetres: 0.6 m gives 600.
		return Math.round(metres * 1000);
	}

	private static void row(StringBuilder html, String name, String value) {
		html.append("<tr><th>").append(escape(name)).append("</th><td>").append(escape(value)).append("</td></tr>\n");
	}

	private static String escape(String text) {
		// The ampersand is replaced first, so the ampersands of the entities added after it are
		// not escaped a second time. Quote marks are left as they are.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
