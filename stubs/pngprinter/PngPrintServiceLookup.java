// STAND-IN (stubs/): a print service that writes pages as PNG files instead of printing; see the class comment.
package pngprinter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * STAND-IN for a real printer (stubs/, not part of the program). A javax.print print service named
 * "PNG", registered through META-INF/services/javax.print.PrintServiceLookup, that a PrinterJob
 * spools to like to any printer: each printed page is written as a PNG image (144 dpi) named
 * "<job name>-<yyyyMMdd-HHmmss-SSS>-<page>.png" into the folder of the system property
 * "pngprinter.dir", else into <user.home>/.perpustakaan/printed. It is the default printer when
 * the system has none.
 */
public class PngPrintServiceLookup extends PrintServiceLookup
{
	public static final String NAME = "PNG";
	private static final PrintService SERVICE = new PngPrintService();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
	{
		// The attribute set is ignored: the PNG service is returned for any attributes as long as
		// the flavor fits, whereas a real lookup returns only services that support the requested
		// attributes.
		return flavor == null || SERVICE.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
	}

	public PrintService[] getPrintServices()
	{
		return new PrintService[] { SERVICE };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
	{
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService()
	{
		return SERVICE;
	}

	/** The folder the pages are written to. */
	public static File getFolder()
	{
		String dir = System.getProperty("pngprinter.dir");
		return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".perpustakaan" + File.separator + "printed");
	}

	static class PngPrintService implements PrintService
	{
		private static final DocFlavor[] FLAVORS = { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };

		public String getName()
		{
			return NAME;
		}

		public DocPrintJob createPrintJob()
		{
			return new PngPrintJob(this);
		}

		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener)
		{
		}

		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener)
		{
		}

		public PrintServiceAttributeSet getAttributes()
		{
			return new HashPrintServiceAttributeSet(new PrinterName(NAME, null));
		}

		@SuppressWarnings("unchecked")
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category)
		{
			return category == PrinterName.class ? (T) new PrinterName(NAME, null) : null;
		}

		public DocFlavor[] getSupportedDocFlavors()
		{
			return FLAVORS.clone();
		}

		public boolean isDocFlavorSupported(DocFlavor flavor)
		{
			return FLAVORS[0].equals(flavor) || FLAVORS[1].equals(flavor);
		}

		public Class<?>[] getSupportedAttributeCategories()
		{
			return new Class<?>[] { JobName.class };
		}

		public boolean isAttributeCategorySupported(Class<? extends Attribute> category)
		{
			return category == JobName.class;
		}

		public Object getDefaultAttributeValue(Class<? extends Attribute> category)
		{
			return null;
		}

		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes)
		{
			return null;
		}

		public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes)
		{
			return attribute instanceof JobName;
		}

		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes)
		{
			return null;
		}

		public ServiceUIFactory getServiceUIFactory()
		{
			return null;
		}

		public String toString()
		{
			return "PNG print service (" + getFolder() + ")";
		}
	}

	static class PngPrintJob implements DocPrintJob
	{
		private final PrintService service;

		PngPrintJob(PrintService service)
		{
			this.service = service;
		}

		public PrintService getPrintService()
		{
			return service;
		}

		public PrintJobAttributeSet getAttributes()
		{
			return null;
		}

		/**
		 * Listeners are dropped, so no PrintJobEvent, such as job completion, ever reaches them,
		 * unlike a real print service, which reports the job's progress.
		 */
		public void addPrintJobListener(PrintJobListener listener)
		{
		}

		public void removePrintJobListener(PrintJobListener listener)
		{
		}

		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes)
		{
		}

		public void removePrintJobAttributeListener(PrintJobAttributeListener listener)
		{
		}

		/** Renders page after page until the document has no more and writes each as PNG. */
		public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException
		{
			try
			{
				Object data = doc.getPrintData();
				String name = "print";
				// Only JobName is read from the request; attributes such as copies, media size or
				// orientation have no effect, where a real printer would apply them.
				if(attributes != null && attributes.get(JobName.class) != null)
				{
					name = ((JobName) attributes.get(JobName.class)).getValue();
				}
				name = name.replaceAll("[^\\w.-]+", "_");
				String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new java.util.Date());
				File folder = getFolder();
				folder.mkdirs();
				for(int page = 0; ; page++)
				{
					Printable printable;
					PageFormat format;
					if(data instanceof Pageable)
					{
						Pageable pageable = (Pageable) data;
						if(pageable.getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES && page >= pageable.getNumberOfPages())
						{
							break;
						}
						printable = pageable.getPrintable(page);
						format = pageable.getPageFormat(page);
					}
					else
					{
						printable = (Printable) data;
						// A bare Printable is drawn on a default PageFormat, portrait US Letter
						// with one-inch margins, whatever paper a real printer would have offered.
						format = new PageFormat();
					}
					BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth() * 2), (int) Math.ceil(format.getHeight() * 2), BufferedImage.TYPE_INT_RGB);
					Graphics2D g = image.createGraphics();
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, image.getWidth(), image.getHeight());
					g.setColor(Color.BLACK);
					g.scale(2, 2);
					int result = printable.print(g, format, page);
					g.dispose();
					if(result != Printable.PAGE_EXISTS)
					{
						break;
					}
					ImageIO.write(image, "png", new File(folder, name + "-" + stamp + "-" + (page + 1) + ".png"));
				}
			}
			catch(IOException | java.awt.print.PrinterException | RuntimeException e)
			{
				throw new PrintException(e);
			}
		}
	}
}
