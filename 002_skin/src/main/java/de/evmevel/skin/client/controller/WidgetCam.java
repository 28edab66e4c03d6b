package de.evmevel.skin.client.controller;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Components must use this class to make screen shots of its state.
 */
public class WidgetCam
{

	/**
	 * ComponentPrintable class provides the printing of the component. Component is grabbed.
	 *
	 */
	private static class ComponentPrintable implements Printable
	{
		private Component component;
		
		/**
		 * Constructor. 
		 * @param component The component to capture
		 */
		public ComponentPrintable( Component component )
		{
			this.component = component;
		}
		
		/**
		 * Printer interface implementation. There is always only one page.
		 */
		public int print( Graphics g, PageFormat pf, int pageIndex ) throws PrinterException
		{
			if( pageIndex == 0 )
			{
				Graphics2D g2d = (Graphics2D) g;
				// The origin is moved to the printable area, truncated to whole points.
				g2d.translate( (int) pf.getImageableX(), (int) pf.getImageableY() );
				// prefer rendering quality and fractional font metrics
				g2d.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
				g2d.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
				
				double pageWidth = pf.getImageableWidth();
				double pageHeight = pf.getImageableHeight();
				double s1 = pageWidth / (double) component.getWidth();
				double s2 = pageHeight / (double) component.getHeight();
				// The smaller factor keeps the aspect ratio and fits both sides. For example, with
				// a 468x648 area and a 936x648 component, s1 = 0.5 and s2 = 1.0, so s = 0.5. A
				// zero-sized component gives an infinite factor.
				double s = Math.min( s1, s2 );
				g2d.scale( s, s );
				component.paint( g2d );
				
				// Only page 0 exists, so the component always prints on a single page.
				return Printable.PAGE_EXISTS;
			} else
				return Printable.NO_SUCH_PAGE;
		}		

	}
	
	/**
	 * Prints a screen shot of the given component. If the orientation of the page is undetermined, PageFormat.PORTRAIT should be set on input.
	 * The component is scaled to fit the default page. If showDialog is flagged, the printer selection will appear on the screen and
	 * requests the user to select the printer.
	 *
	 * @param component Component to print
	 * @param orientation PageFormat.PORTRAIT, PageFormat.LANDSCAPE or PageFormat.REVERSE_LANDSCAPE
	 * @param showDialog Show print dialog or not
	 * @return true, if printing was done; false, if the dialog was cancelled or printing failed
	 */
	public static boolean printComponentImage( Component component, int orientation, boolean showDialog )
	{
		try
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			PageFormat pf = job.defaultPage();
			pf.setOrientation( orientation );
			job.setPrintable( new ComponentPrintable( component ), pf );
			job.setJobName( "Skin-Client Widget" );
			// The dialog is shown only when requested. Cancelling it returns false without
			// printing.
			if( showDialog && !job.printDialog() )
			{
				return false;
			}
			job.print();
			return true;
		} catch( Exception ex )
		{
			ex.printStackTrace();
		}
		return false;
	};
	
	/**
	 * Save screenshot of a window into file with given file format.
	 * 
	 * @param component Component to print
	 * @param fileName File name to write (include extension)
	 * @param format Image format "jpeg" or "png"
	 * @return true, if writing was successfully done
	 */
	public static boolean saveComponentImage( Component component, File fileName, String format )
	{
	    try { 
	        // A zero width or height makes this constructor throw, and the method then returns
	        // false.
	        BufferedImage bi = new BufferedImage( component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB );
	        Graphics g = bi.getGraphics();
	        component.paint( g );
	        // ImageIO returns false when no writer exists for the format name.
	        return ImageIO.write( bi, format, fileName );
	    }
	    catch( Exception ex )
	    {
	        ex.printStackTrace();
	    }		
	    return false;
	}
}
