/*
 * Demo window that puts a combo box and a button on a panel with no layout manager. The
 * constructor fills the combo box with ten comma-delimited items. The button swaps in a
 * random-length list and shrinks the visible row count to match. main tries the system look and
 * feel, then builds and shows the frame on the event dispatch thread.
 */
package de.evmevel.skin;

import de.evmevel.skin.components.fieldlevel.PComboBox;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TestForm extends JFrame {

    private PComboBox cb;
    /** Creates new form TestForm */
    public TestForm() {
        initComponents();
        cb=new PComboBox();
        cb.setBounds(10, 50, 150, 25);
        
        // The comma delimiter must match the separator createList writes, or the string would not
        // split into separate items.
        cb.setDelimiter(",");
        cb.setListItems(createList(10));
        cb.setMaximumRowCount(5);
        mainPanel.add(cb);

        JButton button=new JButton("TEST");
        button.setBounds(10, 10, 150, 25);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Gives a length from 1 to 20; for 7, seven items are set and 7/2 = 3 rows show
                // before scrolling.
                int lng=new Random().nextInt(20)+1;
                cb.setListItems(createList(lng));
                cb.setMaximumRowCount(lng/2);
            } 
        });
        mainPanel.add(button);
        
        // Runs after pack, so this fixed size replaces the packed size.
        this.setSize(640, 480);
        setLocationRelativeTo(null);
    }

    /**
     * Starts with a comma, appends each item followed by a comma, then drops only the leading
     * comma: n=2 gives "Item 1,Item 2," and n=0 gives an empty string.
     */
    private String createList(int n) {
        String res=",";
        for(int i=1; i<=n; i++) {
            res+="Item "+i+",";
        }
        return res.substring(1);
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // With no layout manager, the setBounds calls in the constructor alone decide where
        // components sit.
        mainPanel.setLayout(null);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // If the system look and feel cannot be set, the exception is ignored and the default look
        // and feel stays.
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) {}
        
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TestForm().setVisible(true);
            }
        });
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel mainPanel;
    // End of variables declaration//GEN-END:variables
    
}
