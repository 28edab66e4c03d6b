package de.evmevel.skin;

import de.evmevel.skin.client.admin.SCDefaultFocusTraversalPolicy;
import de.evmevel.skin.client.controller.AbstractController;
import de.evmevel.skin.components.container.AnchorLayout;
import de.evmevel.skin.components.container.PFrame;
import de.evmevel.skin.components.container.PMenu;
import de.evmevel.skin.components.delegate.IFieldLevelWidgetDelegate;
import de.evmevel.skin.components.event.IDnDListener;
import de.evmevel.skin.components.event.IValueChangedListener;
import de.evmevel.skin.components.extra.Binary;
import de.evmevel.skin.components.extra.PopupListener;
import de.evmevel.skin.components.extra.UIHelper;
import de.evmevel.skin.components.extra.XFont;
import de.evmevel.skin.components.fieldlevel.IFieldLevelWidget;
import de.evmevel.skin.components.helper.Helper;
import de.evmevel.skin.components.helper.XRepaintManager;
import de.evmevel.skin.components.window.PWindow;
import de.evmevel.skin.components.window.XGlassPane;
import de.evmevel.skin.utils.SCOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
* This is the main-application or applet. 
* It handles the menubars and statusbar-messages of the SC-application. 
*/

public class PApplet extends AbstractController implements IFieldLevelWidget{
    
	public static boolean SYNCMODE_DEBUG=false;
	private String delimiter=",";
    private PFrame defaultFrame;
    private PFrame content;
    public static final int JAVA_APPLICATION=1;
    public static final int JAVA_APPLET=2;
    public static final int JAVA_ECLIPSE=3;
    private String statusBarText;
    private boolean lafDecorated=false;
    private PopupListener popupListener;
    private JPopupMenu popupMenu;
    private JMenu menuBarDummy;
    private JMenu popupMenuDummy;
    private PWindow currentDefaultWindow=null;
    public static final int OTHER=0;
    public static final int MS_WIN_XP=1;
    public static final int MS_WIN=2;
    public static final int MS_WIN_95=3;
    
	/**
	 * dummy
	 * @return
	 */
	public int getLeft(){ return 0; }
	/**
	 * dummy
	 * @param left
	 */
	public void setLeft(int left){}
	/**
	 * dummy
	 * @return
	 */
	public int getTop(){ return 0; }
	/**
	 * dummy
	 * @param top
	 */
	public void setTop(int top){}
	/**
	 * dummy
	 * @return
	 */
	public int getWidthPixels(){ return getWidth(); }
	/**
	 * dummy
	 * @param widthPixels
	 */
	public void setWidthPixels(int widthPixels){}
	/**
	 * dummy
	 * @return
	 */
	public int getHeightPixels(){ return getHeight(); }
	/**
	 * dummy
	 * @param heightPixels
	 */
	public void setHeightPixels(int heightPixels){}
	
	/**
	 * dummy
	 * @return
	 */
	public boolean isWidgetVisible(){
		return isVisible();
	}
	
	/**
	 * dummy
	 * @param visible
	 */
	public void setWidgetVisible(boolean visible){
		this.setVisible(visible);
	}
	
    /**
     * dummy
     * @return
     */
    public String getDelimiter(){
        return delimiter;
    }
    
    /**
     * dummy
     * @param delimiter
     */
    public void setDelimiter(String delimiter){
        this.delimiter = delimiter;
    }

    /**
     * dummy
     * @return
     */
    public String getLabelText(){ return null; }
    
    /**
     * dummy
     * @param labelText
     */
    public void setLabelText(String labelText){}
    
    /**
     * dummy
     * @return
     */
    public Font getLabelFont(){ return null; }
    
    /**
     * dummy
     * @param font
     */
    public void setLabelFont(Font font){ }

    /**
     * dummy
     * @return
     */
    public Color getLabelForeground(){ return null; }
    
    /**
     * dummy
     * @param color
     */
    public void setLabelForeground(Color color){ }

    /**
     * dummy
     * @return
     */
    public Color getLabelBackground(){ return null; }
    
    /**
     * dummy
     * @param color
     */
    public void setLabelBackground(Color color){ }
    /**
     * dummy
     * @return
     */
    public JComponent getJComponent(){ return null; }
    /**
     * dummy
     * @return
     */
    public JLabel getJLabel(){ return null; }

    /**
     * Request focus for this window.<BR>
     */
    public void toTop(){
        requestFocus();
    }
    
	/**
	 * dummy
	 * @return
	 */
	public int getDragActions(){ return 0; }
	/**
	 * dummy
	 * @param actions
	 */
	public void setDragActions(int actions){}
	/**
	 * dummy
	 * @return
	 */
	public int getDropActions(){ return 0; }
	/**
	 * dummy
	 * @param dropActions
	 */
	public void setDropActions(int dropActions){}
	/**
	 * dummy
	 * @return
	 */
	public boolean isDragSource(){ return false; }
	/**
	 * dummy
	 * @param dragSource
	 */
	public void setDragSource(boolean dragSource){}
	/**
	 * dummy
	 * @return
	 */
	public boolean isDropTarget(){ return false; }
	/**
	 * dummy
	 * @param dropTarget
	 */
	public void setDropTarget(boolean dropTarget){}
	/**
	 * dummy
	 * @return
	 */
	public int getDropFlavors(){ return 0; }
	/**
	 * dummy
	 * @param dataFlavors
	 */
	public void setDropFlavors(int dataFlavors){}

	/**
     * dummy
     * @param correctMimeType
     * @param content
     */
    public void putDragData(int correctMimeType, String content){}
    /**
     * dummy
     */
    public void startDrag(){}
    /**
     * dummy
     * @param anchors
     */
    public void setAnchors(int anchors){}
    /**
     * dummy
     * @return
     */
    public int getAnchors(){ return 0; }
    /**
     * dummy
     * @return
     */
    public AnchorLayout.AnchorConstraints getAnchorConstraints(){ return null; }

    
    /**
     * dummy
     * @return
     */
    public int getTabPosition() {
        return 0;
    }

	/**
	 * dummy
	 * @param tabPosition
	 */
	public void setTabPosition(int tabPosition){}
    
	/**
	 * Starts the application with the given arguments.
	 */
	public static void main(String[] args){
		new PApplet().startApplication(args);	
	}
    
    /**
     * Constructor of the application.
     * Sets the system look-and-feel, the repaint-manager, the glasspane and the focus-policy
     * and prepares the hidden default-frame.
     */
    public PApplet(){
        // A failure to install the system look-and-feel is only printed; construction continues
        // with the default one.
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());	
        } catch (Exception e) {
            e.printStackTrace();
        }
        // remove the borders of menubars
        UIManager.put("MenuBar.border",new BorderUIResource(BorderFactory.createEmptyBorder()));  
                
        // use own repaint-manager
        XRepaintManager.useAsDefaultManager();
        
        // The directory properties are filled before any widget is created so later getters never
        // see them unset unless set to null elsewhere.
        initProperties();
        
        // init glasspane for evaluation mode.
        setGlassPane(new XGlassPane());
        getGlassPane().setVisible(true);
        
        setFocusTraversalPolicy(SCDefaultFocusTraversalPolicy.getInstance());
        
        defaultFrame=new PFrame();
        defaultFrame.setLeft(0);
        defaultFrame.setTop(0);
        defaultFrame.setWidthPixels(10);
        defaultFrame.setHeightPixels(10);
        
        // Hiding the default frame is deferred to the event thread, after construction has
        // finished.
        final PFrame dfFinal = defaultFrame;
        SwingUtilities.invokeLater(new Runnable(){
            
            public void run(){
                dfFinal.setWidgetVisible(false);
            }
        });
        
    }
    
    public void start(){
    	super.start();
        content=new PFrame();
        getContentPane().add(content);
    }
    
    /**
     * Checks some properties and sets a default-value if one property is not set within the environment.<BR>
     */
    private void initProperties(){
        
        final String fileSeparator=System.getProperty("file.separator");
        String value="";
        
        // tmpDir
        if(System.getProperty("iap.sc.tmpdir")==null){
            value=System.getProperty("java.io.tmpdir");
            // Each default directory is normalised to end with the file separator, so "/tmp"
            // becomes "/tmp/" and callers can append file names directly.
            if(!value.endsWith(fileSeparator)){
                value=value+fileSeparator;
            }
            System.setProperty("iap.sc.tmpdir",value);
        }
        
        // currentDir
        if(System.getProperty("iap.sc.currentdir")==null){
            value=System.getProperty("user.dir");
            if(!value.endsWith(fileSeparator)){
                value=value+fileSeparator;
            }
            System.setProperty("iap.sc.currentdir",value);
        }
        
        // homeDir
        if(System.getProperty("iap.sc.homedir")==null){
            value=System.getProperty("user.home");
            if(!value.endsWith(fileSeparator)){
                value=value+fileSeparator;
            }
            System.setProperty("iap.sc.homedir",value);
        }
    }
    
    
    public void activateSynchronizedMode(){
        
        cntrModel.getExecutor().getObjectAdmin().getEventHandler().activateSynchonizedMode();
    }
    
    /**
     * Activates the evaluation-mode of the application. 
     */
    public void setEvaluationMode(){
        XGlassPane.setEvaluationMode();
    }
    
    /**
     * Returns true iff the canvas with its content is enabled.
     * @return
     */
    public boolean isContentEnabled(){
        if(content==null)
            return false;
        else
            return content.isEnabled();
    }
    
    /**
     * Sets the canvas with its content enabled or disabled. 
     */
    public void setContentEnabled(final boolean enabled){
        if(content==null)
            return;
        
        content.setEnabled(enabled);
    }
    
    /**
     * Returns true if the content is scrollable.
     */
    public boolean isScrollable(){
        if(content==null)
            return false;
        
        return content.isScrollable();
    }
    
    /**
     * Enables the scroll-feature if the total-height or width exceeds the height or width of the PApplet.
     */
    public void setScrollable(final boolean scrollable){
        if(content==null)
            return;
        
        content.setScrollable(scrollable);
    }
    
    /**
     * Returns the environment of the macro.
     * Look at the constants JAVA_APPLICATION, JAVA_APPLET and JAVA_ECLIPSE for details.
     * 
     * @return
     */
    public int getEnvironment(){
        // Applet takes precedence over plugin mode when both apply.
        if(isApplet())
            return JAVA_APPLET;
        else if(isPluginMode())
            return JAVA_ECLIPSE;
        else
            return JAVA_APPLICATION;
    }
    
    /**
     * Returns the current message of the statusbar
     */
    public String getStatusBarText() {
        return statusBarText;
    }
    
    /**
     * Sets a new message to the statusbar
     */
    public void setStatusBarText(String statusBarText) {
        this.statusBarText = statusBarText;
        showStatus(statusBarText);
    }

    /**
     * Creates an simple dialog containing the given message and an ok-button.
     * Not intended to handle user interaction like enter a string or take a decision.
     * For this <CODE>showConfirmDialog</CODE> or <CODE>showOptionDialog</CODE> are available.
     * 
     * @param message
     * @param title
     * @param messageType either INFORMATION_MESSAGE or ERROR_MESSAGE
     * @return
     * @see showConfirmDialog
     * @see showOptionDialog
     */
    public int showMessageDialog(final String message, final String title, final int messageType){
    	
		SCOptionPane.showMessageDialog(getActiveWindow(),message,title,messageType);
        return 0;
    }
    /**
     * Creates an confirmation dialog with customizable options containing the given message.
     * 
     * @param message
     * @param title
     * @param optionType either YES_NO_OPTION, YES_NO_CANCEL_OPTION or OK_CANCEL_OPTION
     * @param messageType either INFORMATION_MESSAGE, QUESTION_MESSAGE, WARNING_MESSAGE, ERROR_MESSAGE or PLAIN_MESSAGE
     * @return either YES_OPTION, NO_OPTION, CANCEL_OPTION or OK_OPTION.
     * @see showMessageDialog
     * @see showOptionDialog
     */
    public int showConfirmDialog(final String message, final String title, final int optionType,final int messageType){
		return SCOptionPane.showConfirmDialog(getActiveWindow(),message,title,optionType,messageType);
	}
    /**
     * Creates an dialog with a given list of buttons.
     * 
     * @param title
     * @param messageType either INFORMATION_MESSAGE, QUESTION_MESSAGE, WARNING_MESSAGE, ERROR_MESSAGE or PLAIN_MESSAGE
     * @param delimiter
     * @param keyValuePairs a string with buttons-labels and associated values seperated by the delimiter; eg. "yes,true,no,false,cancel,null"
     * @return the value of the selected button or "CLOSED" if the dialog was closed
     * @see showConfirmDialog
     * @see showMessageDialog
     */
    public String showOptionDialog(final String message, final String title, 
            final int messageType,final String delimiter,final String keyValuePairs){
        
        // The delimiter is escaped with a backslash so a single regex metacharacter such as "|" or
        // "." is split on literally; a multi-character delimiter would have only its first
        // character escaped.
        final String[] keyValues = keyValuePairs.split("\\"+delimiter);
        
        // Labels and keys must come in pairs; "yes,true,no" yields three values and is rejected
        // before any dialog is shown.
        if(keyValues.length % 2 != 0)
            throw new IllegalArgumentException("Invalid list of button-labels and -key. "+
                    "Found "+keyValues.length+" value(s) but an even number of values is needed."+
                    "\n   key value pairs: "+keyValuePairs+
                    "\n   delimiter:       "+delimiter+"\n");
        
        final String[]buttonLabels = new String[keyValues.length/2];
        final String[]buttonKeys = new String[keyValues.length/2];
        
        int c = 0;
        
        // Even indices are labels and odd indices are keys, so "yes,true,no,false" gives labels
        // {yes,no} and keys {true,false}; c advances only after a key, keeping both arrays
        // aligned.
        for(int i=0; i<keyValues.length; i++){
            if(i%2 == 0)
                buttonLabels[c] = keyValues[i];
            else{
                buttonKeys[c] = keyValues[i];
                c++;
            }
        }
        
        final int result = SCOptionPane.showOptionDialog(getActiveWindow(),message,title,messageType,
                buttonLabels);
        
        // A result of -1 means the dialog was closed without choosing a button; any other result
        // indexes the key paired with the chosen label.
        if(result==-1)
            return "CLOSED";
        else
            return buttonKeys[result];
    }
    /**
     * Creates an modal color chooser dialog with preselected color.
     * 
     * @param preselection the preselected color
     * @param message
     * @return the selected color
     */
    public Color showColorChooserDialog(final Color preselection, final String message){
		return SCOptionPane.showColorDialog(getActiveWindow(),preselection,message);
    }
    
    /**
     * Creates a modal file dialog for selecting a file to save something.
     * It will not return a result before the user has selected a file or canceled the operation.
     * The returned file path referencing the file is to be used in calls to read or write something from or into the file.
     * 
     * @param message a message/description what file should be selected. This might be displayed in the dialog.
     * @param preselection the folder to preselect. Please use getCurrentDirectory() to get the folder preferred by the user.
     * @param filemask preselected file extension (eg. ".txt")
     * @param fileDescription the description of the files matching the mask to be displayed in the dialog.
     * @param fileContent optional parameter containing data which should be stored in the returned file. Set to null if you don't wnat to use this function.
     * @return the path referencing the file inside the user's filesystem or null if the action was canceled.
     * @see showLoadFileDialog
     * @see showDirDialog
     * @see getCurrentDirectory
     */
    public String showSaveFileDialog(final String message, final String preselection, 
            final String filemask,final String fileDescription, Binary fileContent)throws IOException{
        
        // Only an existing directory is passed as preselection; a file path or missing path leaves
        // the dialog with no preselected folder.
        File preselectionFile = null;
        final File file = new File(preselection);
        if(file.exists() && file.isDirectory())
        	preselectionFile = file;
        		
        String path = SCOptionPane.showSaveFileDialog(getActiveWindow(), message, 
                preselectionFile,filemask, fileDescription); 
                
       // Content is written only when the user picked a path and the caller supplied data; a
       // cancelled dialog returns null and writes nothing.
       if(path != null && fileContent != null){
    	   FileOutputStream fos = new FileOutputStream(path);
    	   fos.write(fileContent.toByteArray());
    	   fos.close();
       }
        return path;
    }
    
    /**
     * Creates a modal file dialog for selecting a file to load it into an application variable.
     * If the file is larger than 2047 MB an IOException is thrown.
     * It will not return a result before the user has selected a file or canceled the operation.
     * The returned file path referencing the file is to be used in calls to read or write something from or into the file.
     * 
     * @param message a message/description what file should be selected. This might be displayed in the dialog.
     * @param preselection the folder to preselect. Please use getCurrentDirectory() to get the folder preferred by the user.
     * @param filemask preselected file extension (eg. ".txt")
     * @param fileDescription the description of the files matching the mask to be displayed in the dialog.
     * @param fileContent optional parameter which receives the content of the selected file. Set to null if you don't wnat to use this function.
     * @return the path referencing the file inside the user's filesystem or null if the action was canceled.
     * @see showSaveFileDialog
     * @see showDirDialog
     * @see getCurrentDirectory
     */
    public String showLoadFileDialog(final String message, final String preselection, 
            final String filemask,final String fileDescription, Binary fileContent) throws IOException{
        File preselectionFile = null;

        File file = new File(preselection);
        if(file.exists() && file.isDirectory())
        	preselectionFile = file;

    	String path = SCOptionPane.showLoadFileDialog(getActiveWindow(), message, 
        		preselectionFile,filemask, fileDescription); 
        if(path != null && fileContent != null){
        	long size = new File(path).length();
        	
        	// Java arrays are indexed by int, so a file is read into one array only if its length
        	// fits; the error message reports Integer.MAX_VALUE>>20, which is 2047 MB.
        	if(size <= Integer.MAX_VALUE){
	        	try {
		        	byte[] b = new byte[(int)size];
			        FileInputStream fis = new FileInputStream(path);
			        // A single read call is relied upon to fill the whole array; a short read
			        // would leave the trailing bytes zero.
			        fis.read(b);
			        fis.close();
			        fileContent.setByteArray(b);
	        	}
	        	catch (Exception e) {
	        		// Read failures are only printed, so the caller still receives the path while
	        		// fileContent keeps its previous bytes.
	        		e.printStackTrace();
				}
        	}
        	else{
        		throw new IOException("File "+path+" is too big! Can't load files over "+
        				(Integer.MAX_VALUE>>20)+" MB.");
        	}
        }
        return path;
    }
    
    
    /**
     * Creates a modal directory dialog for selecting a folder only.
     * It will not return a result before the user has selected a directory or canceled the operation.
     * 
     * @param message a message/description what file should be selected. This might be displayed in the dialog.
     * @param preselection the folder to preselect. Please use getCurrentDirectory() to get the folder preferred by the user.
     * @param filemask preselected file extension (eg. ".txt")
     * @param fileDescription the description of the files matching the mask to be displayed in the dialog.
     * @return the path referencing an existing directory inside the user's filesystem or null if the action was canceled.
     * @see showSaveFileDialog
     * @see showLoadFileDialog
     * @see getCurrentDirectory
     */
    public String showDirDialog(final String message, final String preselection, 
            final String filemask,final String fileDescription) throws IOException{
        File preselectionFile = null;
        
        File file = new File(preselection);
        if(file.exists() && file.isDirectory())
        	preselectionFile = file;
       
        return SCOptionPane.showDirDialog(getActiveWindow(), message, 
        		preselectionFile,filemask, fileDescription); 
    }
    
    /**
     * Returns a comma-seperated list of all available look-and-feel implementations.
     * 
     * @see getLookAndFeel
     * @see setLookAndFeel
     * @see setLookAndFeelDecorated
     * @return
     */
    public String getAvailableLookAndFeels(){
        StringBuilder result=new StringBuilder();
        
        final javax.swing.UIManager.LookAndFeelInfo[] laf=javax.swing.UIManager.getInstalledLookAndFeels();
        
        // The last name is appended without a trailing comma; this assumes at least one installed
        // look-and-feel, since an empty array would index -1.
        final int last=laf.length-1;
        for(int i=0;i<last;i++){
            result.append(laf[i].getName()).append(',');
        }
        result.append(laf[last].getName());
        
        return result.toString();
    }
    
    
    /**
     * Returns a String containing the current look-and-feel name.
     * @see getAvailableLookAndFeels
     * @see setLookAndFeel
     * @see setLookAndFeelDecorated
     * @return look-and-feel name
     */
    public String getLookAndFeel(){
        final String currentClassName=javax.swing.UIManager.getLookAndFeel().getClass().getName();
        final javax.swing.UIManager.LookAndFeelInfo[] laf=javax.swing.UIManager.getInstalledLookAndFeels();
        
        for(int i=0;i<laf.length;i++){
            if(laf[i].getClassName().equals(currentClassName)){
                return laf[i].getName();
            }
        }
        
        return null;
    }
    
    /**
     * Sets the look-and-feel of the whole application.
     * @see getAvailableLookAndFeels
     * @see getLookAndFeel
     * @see setLookAndFeelDecorated
     * @param name look-and-feel name or class name
     */
    public void setLookAndFeel(String name)throws ClassNotFoundException,InstantiationException,IllegalAccessException,UnsupportedLookAndFeelException{
        
        javax.swing.UIManager.LookAndFeelInfo[] laf=javax.swing.UIManager.getInstalledLookAndFeels();
        
        for(int i=0;i<laf.length;i++){
            // Names match case-insensitively and UIManager loads the class by its name through the
            // thread's context class loader, the executor's, which is also registered with UIManager
            // so Swing resolves UI delegates through the same loader.
            if(laf[i].getName().equalsIgnoreCase(name)){
                ClassLoader cll = cntrModel.getExecutor().getContextClassLoader();
                UIManager.put("ClassLoader",cll);
                Thread.currentThread().setContextClassLoader(cll);
                UIManager.setLookAndFeel(laf[i].getClassName());
                updateUI();
                return;
            }
        }
        // When no installed name matches, the argument is treated as a fully qualified class name;
        // Class.forName throws ClassNotFoundException rather than returning null for an unknown
        // name.
        if (Class.forName(name)!=null) {
            UIManager.setLookAndFeel(name);
            updateUI();
        }
        
    }
    
    private void updateUI(){
        cntrModel.getExecutor().updateUI();
        
        ClassLoader cll = cntrModel.getExecutor().getContextClassLoader();
        // The ClassLoader entry is put again into the defaults of the newly installed
        // look-and-feel, since those defaults replace the ones set before installation.
        UIManager.getLookAndFeelDefaults().put("ClassLoader",cll);
        SwingUtilities.updateComponentTreeUI(PApplet.this);
    }
    
    
    /**
     * Sets if the laf-decorated property is on or off.
     * If set to "on" the SkinClient canvas will provide support for drawing its own window decorations (border, title).
     * This feature allows you to put the look-and-feel fully under control of the swing look-and-feel implementation.
     * Not all look-and-feels support this feature!
     * 
     * @see getAvailableLookAndFeels
     * @see getLookAndFeel
     * @see setLookAndFeel
     * @param decorated
     */
    public void setLookAndFeelDecorated(boolean decorated) {
        
        JFrame.setDefaultLookAndFeelDecorated(decorated);
        JDialog.setDefaultLookAndFeelDecorated(decorated);
        lafDecorated = decorated;
    }

    public boolean isLookAndFeelDecorated() {
        return lafDecorated;
    }
    
    
    private void setPopupMenu(JPopupMenu pop) {
        
        popupMenu = pop;
        
        // The old listener is detached first so only one popup listener is ever registered on this
        // component.
        if (popupListener != null) {
            removeMouseListener(popupListener);
            removeKeyListener(popupListener);
        }
        if (pop != null) {
            popupListener = new PopupListener(pop);
            addMouseListener(popupListener);
            addKeyListener(popupListener);
        }
        else {
            popupListener = null;
        }
    }
    
    public PopupListener getPopupListener() {
        return popupListener;
    }
    
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
    
    /**
     * Adds a component as a child to this object.
     * Nothing is added as long as the content is not created.<BR>
     * <BR>
     * A PMenu becomes the popup-menu or the menubar, a JToolBar is added to the north position of the content pane.
     * <BR>
     * @param child the component which should be added to this object.
     */
	public void addChild(Object child) {
         if(content==null)
            return;
        
        if(child instanceof PMenu){
            PMenu pChild = (PMenu)child;
            // menu type 1: popup-menu
            if(pChild.getMenuType()==1){
                popupMenuDummy = pChild;
                setPopupMenu(pChild.getPopupMenu());
            }
            else{
                menuBarDummy=pChild;
                // menu type 2: menubar
                pChild.setMenuType(2);
                content.doLayout();
                setJMenuBar(pChild.getJMenuBar());
                invalidate();
                validate();
            }
        }
        else if(child instanceof JToolBar){
            getContentPane().add((JToolBar)child,BorderLayout.PAGE_START);
        }
        else{
            Helper.addChildTo(child,content);    
        }
	}

	public void removeChild(Object child) {
        
        // Before start() there is no content, so menus and toolbars cannot be attached here and
        // the child is detached from whatever parent it has.
        if(content==null){
            Helper.removeChild(child);
            return;
        }
        
        // Identity comparison is used, so only the exact menu instance installed by addChild is
        // removed.
        if(popupMenuDummy == child){
            setPopupMenu(null);
            popupMenuDummy = null;
        }
        else if(menuBarDummy == child){
            setJMenuBar(null);
            menuBarDummy = null;
        }
            
        else if(child instanceof JToolBar){
            getContentPane().remove((JToolBar)child);
        }
        else{
            Helper.removeChild(child);
        }
    }
    
    /**
     * checks if the corresponding PWindow of the defaultFrame is already initialized.
     */
    private void recheckDefaultFrame(){
        // The hidden window is built once, made visible briefly so the default frame gets laid out
        // and validated, then hidden again.
        if(currentDefaultWindow==null){
            currentDefaultWindow = new PWindow();
            currentDefaultWindow.setUndecorated(true);
            currentDefaultWindow.setWidthPixels(0);
            currentDefaultWindow.setHeightPixels(0);
            currentDefaultWindow.setWidgetVisible(true);
            currentDefaultWindow.addChild(defaultFrame);
            currentDefaultWindow.validate();
            currentDefaultWindow.setWidgetVisible(false);
        }
    }
    
    /**
     * Adds the given child to the default-frame, which is placed in a hidden window.
     * @param child SkinClient-Widgets, JComponents or Swing-widgets (java.awt.*)
     */
    public void addChildToDefaultFrame(Object child){
        recheckDefaultFrame();
        defaultFrame.addChild(child);
        defaultFrame.validate();
    }
    
    /**
     * Moves the child on top of the other components by removing and adding it again.
     * Menubars and toolbars are left unchanged.
     */
    public void childToTop(Component child){
        // Menubars and toolbars keep their position; other children are removed and re-added so
        // they end up last in the child order.
        if(child instanceof JMenuBar || child instanceof JToolBar)
            return;
        Helper.removeChild(child);
        Helper.addChildTo(child,PApplet.this);
    }
    

    public void setBackground(Color color) {
        super.setBackground(color);
        if(content!=null)
        	content.setBackground(color);
    }

    
    
    public void setVisible(boolean vis) {
        // Before the content exists visibility changes are ignored.
        if(content==null)
            return;
        
        if(vis){
            // The background is captured before showing and reapplied to the content afterwards so
            // the content matches this component's color after it becomes visible.
            final Color backupBG= getBackground();
            super.setVisible(true);
            content.setBackground(backupBG);
        }
        else{
            super.setVisible(false);
        }
        
    }
    
    /**
     * Returns the preferred width of the content.
     * @return width in pixels
     * @see getWidthPixels
     */
    public int getVirtualWidth() {
        if(content==null)
            return 0;
        
        return content.getPreferredSize().width;
    }

    public void setVirtualWidth(int virtualWidth) {
        if(content==null)
            return;
        
        // Only one dimension of the preferred size is replaced; the other keeps its current value.
        final Dimension size = content.getPreferredSize();
        size.width = virtualWidth;
        content.setPreferredSize(size);
        content.invalidate();
        validate();
    }
    
    public int getVirtualHeight() {
        if(content==null)
            return 0;
        
        return content.getPreferredSize().height;
    }
    
    public void setVirtualHeight(int virtualHeight) {
        if(content==null)
            return;
        
        final Dimension size = content.getPreferredSize();
        size.height = virtualHeight;
        content.setPreferredSize(size);
        content.invalidate();
        validate();
    }

    
    /**
     * Returns the width of the screen in pixels.
     * You can use this method to get the information needed to center the canvas on the screen.
     * 
     * @return width of the screen in pixels
     */
    public int getScreenWidth(){
        return getToolkit().getScreenSize().width;
    }
    
    /**
     * Returns the height of the screen in pixels.
     * You can use this method to get the information needed to center the canvas on the screen.
     * 
     * @return height of the screen in pixels
     */
    public int getScreenHeight(){
        return getToolkit().getScreenSize().height;
    }

    private Rectangle getWorkAreaBounds(){
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsConfiguration conf = env.getDefaultScreenDevice().getDefaultConfiguration();
        
        Rectangle bounds = conf.getBounds();
        Insets insets = getToolkit().getScreenInsets(conf);
        
        // The work area is the default screen's bounds minus the screen insets, so a 1920x1080
        // screen with a 40-pixel bottom inset gives 1920x1040; the origin is the insets alone, not
        // offset by the screen's position.
        return new Rectangle(
        		insets.left, 
        		insets.top,
        		bounds.width-insets.left-insets.right,
        		bounds.height-insets.top-insets.bottom);
            
    }
    
    public int getWorkAreaX(){
        return getWorkAreaBounds().x;
    }
    public int getWorkAreaY(){
        return getWorkAreaBounds().y;
    }
    public int getWorkAreaWidth(){
        return getWorkAreaBounds().width;
    }
    public int getWorkAreaHeight(){
        return getWorkAreaBounds().height;
    }
    /**
     * Gets the fonts available in the environment.
     * 
     * @return a comma seperated list of font-names. e.g. "Arial,SansSerif,Dialog"
     */
    public String getAvailableFonts(){
        StringBuilder sb=new StringBuilder();
        
        String[] fonts=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        
        // Names are joined with commas without a trailing one; an empty font list yields an empty
        // string.
        if(fonts.length>0)
            sb.append(fonts[0]);
        
        for(int i=1;i<fonts.length;i++){
            sb.append(",").append(fonts[i]);
        }
        
        return sb.toString();
    }
    
    /**
     * Returns the color of the corresponding type in the current L&F.<BR>
     * @param type OptionPane or TextField
     * @return the color in the L&F
     */
    public Color getDefaultColor(String type){
        return UIManager.getDefaults().getColor(type);
    }
    
    /**
     * Sets the color of the corresponding UIDefaults-Key to the passed color.
     * Accepts colors like 'OptionPane.background' or 'TextField.foreground'.
     * 
     * @param key UIDefaults-Key
     * @param color
     */
    public void setDefaultColor(final String key, Color color){
        UIManager.getDefaults().put(key, new ColorUIResource(color));
        // Formatted and password fields take their colors from separate keys, so a TextField key
        // is mirrored: "TextField.background" also sets "FormattedTextField.background" and
        // "PasswordField.background".
        if(key.startsWith("TextField")){
            UIManager.getDefaults().put("Formatted"+key, new ColorUIResource(color));
            UIManager.getDefaults().put("Password"+key.substring("Text".length()), new ColorUIResource(color));
        }
    }
    
    /**
     * Returns the font of the corresponding type in the current L&F.<BR>
     * @param type OptionPane or TextField
     * @return the font in the L&F
     */
    public Font getDefaultFont(String type){
        Font font = UIManager.getDefaults().getFont(type);
        // Fonts are always returned as XFont, wrapping the look-and-feel font when needed.
        if(font instanceof XFont)
            return font;
        else
            return new XFont(font);
    }
    
    /**
     * Sets the font of the corresponding UIDefaults-Key to the passed font.
     * Accepts keys like 'OptionPane.Font' or 'TextField.Font'.
     * 
     * @param key UIDefaults-Key
     * @param font
     */
    public void setDefaultFont(final String key,final Font font){
        UIManager.getDefaults().put(key, new FontUIResource(font));
    }

    
    /**
     * Shows the border around a disabled filling (static text) of a PFillIn.
     */
    public void setShowDisabledFillInBorders(final boolean show){
        System.setProperty("PFillIn.disabledBorder",""+show);
    }
    public boolean getShowDisabledFillInBorders(){
        return System.getProperty("PFillIn.disabledBorder","false").equalsIgnoreCase("true");
    }
    
    /**
     * Shows the border around a disabled editor-widget like the PTextField, PTextArea, etc..
     */
    public void setShowDisabledEditorBorders(final boolean show){
        System.setProperty("PEditor.disabledBorder",""+show);
    }
    public boolean getShowDisabledEditorBorders(){
        return System.getProperty("PEditor.disabledBorder","false").equalsIgnoreCase("true");
    }

    /**
     * Returns the proxy which will be use for HTTP-requests (<i>hostname:port</i>)
     */
    public String getHttpProxy() {
        Properties props = System.getProperties();
        String host = props.getProperty("http.proxyHost");
        String port = props.getProperty("http.proxyPort");
        
        String proxy = null;
        // A host without a port yields "host:null".
        if(host!=null)
              proxy = host+":"+port;
        
        return proxy;  
    }

    /**
     * Sets the proxy which will be use for HTTP-requests.
     * @param proxy Format: <i>hostname:port</i>
     */
    public void setHttpProxy(String proxy) {
        String host = null;
        String port = null;
        Properties props = System.getProperties();
        if(proxy!=null){
            int delim_pos = proxy.indexOf(':');
           
            // A proxy string without a colon, or null, clears both proxy properties.
            if(delim_pos>-1){
                host = proxy.substring(0,delim_pos).trim();
                port = proxy.substring(delim_pos+1).trim();
            }
        }
        // Properties does not accept null values, so an invalid proxy clears the settings
        if(host!=null){
            props.put("http.proxyHost",host);
            props.put("http.proxyPort",port);
        }
        else{
            props.remove("http.proxyHost");
            props.remove("http.proxyPort");
        }
    }
   
    /**
     * Returns the code for the user's natural language (see {@link java.util.Locale}).
     * Examples are <code>'en'</code> for 'English' or <code>'de'</code> for 'German'.
     */
    public String getUserLanguage(){
        Properties props = System.getProperties();
        return props.getProperty("user.language");
    }
    
    /**
     * Returns the name of the current user of the Java-Virtual-Machine.
     * This will normally be the username of the current OS-user.
     */
    public String getUserName(){
        Properties props = System.getProperties();
        return props.getProperty("user.name");
    }

    /**
     * Returns the version of the Java-Virtual-Machine (see {@link java.lang.System#getProperties()}).
     * Examples are <code>1.4.2_04</code> or <code>1.5.0</code>
     */
    public String getJavaVersion(){
        Properties props = System.getProperties();
        return props.getProperty("java.vm.version");
    }
    
    /**
     * Returns the operating system the Java-Virtual-Machine is running upon (see {@link java.lang.System#getProperties()}).
     */
    public String getOperatingSystem(){
        Properties props = System.getProperties();
        StringBuilder sb = new StringBuilder();
        sb.append(props.getProperty("os.name"));
        final String patchlevel = props.getProperty("sun.os.patch.level");
        if(patchlevel!=null){
            sb.append(' ');
            sb.append(patchlevel);
        }
        return sb.toString();
    }

    /**
     * Returns the webbrowser the Java-Virtual-Machine is running in.
     * Webbrowser are only available if the Java-VM is running in a browser context (Applet).<BR>
     * 
     * @return Vendor, Name and Version of the Webbrowser in one String or null if the Java-VM does not run within a browser
     */
    public String getWebBrowser(){
        Properties props = System.getProperties();
        String browser = props.getProperty("browser");
        if(browser!=null){
	        StringBuilder sb = new StringBuilder();
            sb.append(props.getProperty("browser.vendor"));
            sb.append(' ').append(browser);
            sb.append(' ').append(props.getProperty("browser.version"));
            return sb.toString();
        }
        else{
        	return null;
        }
    }
    
    
    /**
     * Returns the default languauge.
     * The default languauge is used for getting language specific information of the GUI-Components like rendering in PDate, etc...
     * @return the default languauge (e.g. "de" or en)
     */
    public String getLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * Sets the default languauge.
     * The default languauge is used for getting language specific information of the GUI-Components like rendering in the PDate, etc...
     * @param language_code a two letter code supported by java.util.locale
     */
    public void setLanguage(String language_code){
        Locale l;
        // The code is trimmed and lower-cased, so " DE" becomes locale "de"; a missing bundle for
        // it throws MissingResourceException from getBundle.
        l = new Locale(language_code.trim().toLowerCase());
        Locale.setDefault(l);
        JComponent.setDefaultLocale(l);
        
        ResourceBundle i18n = ResourceBundle.getBundle("de.evmevel.skin.client.messages",l);
        
        UIManager.put("OptionPane.yesButtonText",i18n.getString("optionPane.yes"));
        UIManager.put("OptionPane.noButtonText",i18n.getString("optionPane.no"));
        UIManager.put("OptionPane.cancelButtonText",i18n.getString("optionPane.cancel"));
        UIManager.put("OptionPane.okButtonText",i18n.getString("optionPane.ok"));

        
        try {
            // Reinstalling the current look-and-feel makes the new option-pane button texts and
            // default locale take effect.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getLookAndFeel());
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the temporary directory on the client.
     */
    public String getTempDirectory() {
        return System.getProperty("iap.sc.tmpdir");
    }
    /**
     * Sets the temporary directory on the client.
     * The name should end with a "/" or "\" (File.separator).
     * 
     * @param dir
     */
    public void setTempDirectory(String dir) {
        System.setProperty("iap.sc.tmpdir",dir);
    }
    
    /**
     * Returns the current directory on the client.
     */
    public String getCurrentDirectory() {
        return System.getProperty("iap.sc.currentdir");
    }
    /**
     * Sets the current directory on the client.
     * The name should end with a "/" or "\" (File.separator).
     * 
     * @param dir
     */
    public void setCurrentDirectory(String dir) {
        System.setProperty("iap.sc.currentdir",dir);
    }
    
    /**
     * Returns the users home-directory on the client.
     */
    public String getHomeDirectory() {
        return System.getProperty("iap.sc.homedir");
    }
    /**
     * Sets the users home-directory on the client.
     * The name should end with a "/" or "\" (File.separator).
     * 
     * @param dir
     */
    public void setHomeDirectory(String dir) {
        System.setProperty("iap.sc.homedir",dir);
    }
    
    /**
     * Gets the windows-look-and-feel version.
     * Valid values are {@link PApplet#MS_WIN_95 MS_WIN_95}, {@link PApplet#MS_WIN_XP MS_WIN_XP}, 
     * {@link PApplet#MS_WIN MS_WIN}, {@link PApplet#OTHER OTHER}.
     * 
     * @return windows version
     */
    public int getWindowsSystem() {
        String os = System.getProperty("os.name");
        // XP is reported only when the XP visual style is active; otherwise Windows XP falls
        // through to MS_WIN.
        if(os.startsWith("Windows XP") && 
                UIHelper.isXPStyleActive())
            return MS_WIN_XP;
        else if(os.startsWith("Windows 95"))
            return MS_WIN_95;
        else if(os.startsWith("Windows"))
            return MS_WIN;
       else
            return OTHER;
    }
    
    
    public void updateWidget(){
        invalidate();
        validate();
        repaint();
    }


    public void setDateOrder(String order) {
        
        UIManager.put("skinClient.dateOrder",order);
        
    }

	public void addValueChangedListener(IValueChangedListener listener) {
	}

	public void removeValueChangedListener(IValueChangedListener listener) {
	}
    
	public void addDnDListener(IDnDListener pl){
	}
	
	public void removeDnDListener(IDnDListener pl){
	}
	
    public Icon convertIntoGrayScale(ImageIcon icon){
        ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        
        ColorConvertOp op = new ColorConvertOp(grayColorSpace, null);
        
        BufferedImage bi = op.filter(getBufImage(icon.getImage(),PApplet.this),null);
        
        return new ImageIcon(bi);
    }
    
    /**
     * Returns the width of the text in the given font, measured with the graphics of the first frame providing one.
     * Returns -1 if the width could not be measured.
     */
    public int getStringWidth(String txt,Font font) {
    	try {
    		Graphics2D g = null;
    		Frame[] frames = Frame.getFrames();
    		// The first frame that yields a Graphics2D supplies the font render context; with
    		// none, g stays null and the resulting exception makes the method return -1.
    		for(int i=0;i<frames.length;i++){
    			Frame f = frames[i];
    			Graphics ctx = null;
    			if(f!=null){
    				ctx = f.getGraphics();
    			}
    			if(ctx!=null && ctx instanceof Graphics2D){
    				g = (Graphics2D)ctx;
    			}
    			if(g!=null) break;
    		}
    		
			return (int)font.getStringBounds(txt, g.getFontRenderContext()).getWidth();
		} catch (Exception e) {
			return -1;
		}
	}
    
    private static BufferedImage getBufImage(final Image img, final Component cmp){
        try{
            MediaTracker tracker = new MediaTracker(cmp);
            tracker.addImage(img, 0);
            // The image is waited for fully so its width and height are known; an interrupt
            // returns null, which then fails the gray conversion.
            tracker.waitForID(0);
        }
        catch(InterruptedException e){
            return null;
        }
        final int w = img.getWidth(cmp);
        final int h = img.getHeight(cmp);
        
        // The image is copied into an RGB buffer, so transparency is lost before the gray
        // conversion.
        final BufferedImage result = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
        
        final Graphics2D g2d = result.createGraphics();
        g2d.drawImage(img, 0, 0, null);
        
        return result;
    }
    

    public void beep(){
        Toolkit.getDefaultToolkit().beep();
    }

	public boolean isUpdateLocked() {
		return XRepaintManager.isLockedGlobally();
	}

	public void setUpdateLocked(boolean update_locked) {
		XRepaintManager.setGlobalLock(update_locked);
	}
    
    /**
     * Returns the editor-component that has currently the focus.
     * This is useful for getting hold of the editor that has the focus - e.g. on mouse-click of a button placed
     * aside of a PTextField - and modify the editor's content.
     * @return focus-owner
     */
    public Component getFocusOwner(){
        try{
            final Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // Only focus owners implementing IFieldLevelWidgetDelegate are returned; any other
            // focus owner gives null.
            if(comp != null && IFieldLevelWidgetDelegate.class.isAssignableFrom(comp.getClass())){
                return comp;
        
            }
            
            return null;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Returns the version of the Java runtime (see {@link java.lang.System#getProperties()}).
     * @return
     */
    public String getJREVersion(){
        
        Properties props = System.getProperties();
        return props.getProperty("java.version");
    }
    
    public String convertLocation(JComponent source, JComponent dest){
        Point p = null;
        try{
            // The point is converted from the source's parent because getLocation is relative to
            // that parent; any failure yields "?,?".
            p = SwingUtilities.convertPoint(source.getParent(),source.getLocation(),dest);
            return p.x+","+p.y;
        }
        catch(Exception e){
            return "?,?";
        }
        
    }
}
