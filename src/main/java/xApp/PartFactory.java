/*
 * Builds Swing form parts as BoxLayout panels: labelled check boxes, radio buttons, text and path
 * entry fields, combo boxes, popup menus, a scroll-bar zoom pane and a table editor. Input widgets
 * are tied to a Variable by constructing a Connector for them, and the factory keeps no reference
 * to that Connector. Labels can be registered with an Aligner; calling allign() after the form is
 * built gives every registered label the same width, so the widgets after them line up in a
 * column. The combo-box helpers pair a client ComboBoxModel with a ComboBoxRenderer that acts as
 * both the list model and the cell renderer, and can append an edit entry.
 */
package xApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public final class PartFactory
{
  /**
   * Puts comp in a left-aligned row. When an aligner is given, an empty leading label is
   * registered with it, so after alignment comp is indented by the same width as the labelled
   * widgets. The trailing glue absorbs extra width so comp stays at the left.
   */
  private static JPanel createAligner(Aligner aligner, JComponent comp) {
    JPanel panel = createHorizontalBox();
    if (aligner != null) {
      JLabel label = new JLabel("");
      panel.add(label);
      aligner.add(label);
    }
    panel.add(comp);
    panel.add (Box.createHorizontalGlue());
    return panel;
  }

  /**
   * Connects the check box with Boolean true for checked and Boolean false for unchecked.
   */
  public static JPanel createCheckBox(Aligner aligner, 
				      String title, 
				      BooleanVariable variable) {
    JCheckBox checkbox = new JCheckBox(title);
    new Connector.CheckBoxConnector(checkbox, variable, new Boolean(true), new Boolean(false));
    return createAligner(aligner, checkbox);
  }

  /**
   * Same as the Boolean form, but the on and off numbers are boxed as Double; the long and Object
   * overloads differ only in how the values are boxed.
   */
  public static JPanel createCheckBox(Aligner aligner, 
				      String title, 
				      Variable variable,
				      double onValue, double offValue) {
    JCheckBox checkbox = new JCheckBox(title);
    new Connector.CheckBoxConnector(checkbox, variable, new Double(onValue), new Double(offValue));
    return createAligner(aligner, checkbox);
  }




  public static JPanel createCheckBox(Aligner aligner, 
				      String title, 
				      Variable variable,
				      long onValue, long offValue) {
    JCheckBox checkbox = new JCheckBox(title);
    new Connector.CheckBoxConnector(checkbox, variable, new Long(onValue), new Long(offValue));
    return createAligner(aligner, checkbox);
  }


  public static JPanel createCheckBox(Aligner aligner, 
				      String title, 
				      Variable variable,
				      Object onValue, Object offValue) {
    JCheckBox checkbox = new JCheckBox(title);
    new Connector.CheckBoxConnector(checkbox, variable, onValue, offValue);
    return createAligner(aligner, checkbox);
  }

  /**
   * Connects the button with the one value it stands for, boxed as Double; create one button per
   * choice on the same variable.
   */
  public static JPanel createRadioButton(Aligner aligner, 
		      String title, 
		      Variable variable,
		      double value) {
    JRadioButton radiobutton = new JRadioButton(title);
    new Connector.RadioButtonConnector(radiobutton, variable, new Double(value));
    return createAligner(aligner, radiobutton);
  }

  public static JPanel createRadioButton(Aligner aligner, String title, 
					 Variable variable,
					 long value) {
    JRadioButton radiobutton = new JRadioButton(title);
    new Connector.RadioButtonConnector(radiobutton, variable, new Long(value));
    return createAligner(aligner, radiobutton);
  }
		    
  public static JPanel createRadioButton(Aligner aligner, 
					 String title, 
					 Variable variable,
					 Object value) {
    JRadioButton radiobutton = new JRadioButton(title);
    new Connector.RadioButtonConnector(radiobutton, variable, value);
    return createAligner(aligner, radiobutton);
  }

  


  /**
   * Singly linked list whose head is the Aligner the caller holds and which never stores a
   * component itself. add() prepends a node, so components are visited newest first. Only labels
   * added before allign() is called are aligned.
   */
  public static class Aligner
  {
    private final boolean DEBUG=false;
    private Aligner next;
    private JComponent component;

    public Aligner () {
    }

    public void add(JComponent component) {
      Aligner n = new Aligner();
      n.component = component;
      n.next = next;
      next = n;
    }


    /**
     * Gives each registered component width w for both its minimum and preferred size, keeping its
     * own minimum height. The maximum size is left untouched.
     */
    public void allign(int w) {
      
      Aligner t = next;
      while (t != null) {
	JComponent component = t.component;
	Dimension sz = component.getMinimumSize();
	sz.width = w;
	component.setMinimumSize(sz);
	component.setPreferredSize(sz);
	t = t.next;
      }
    }


    /**
     * Applies the widest minimum width among the registered components to all of them; for
     * example, labels of widths 40, 72 and 55 all become 72 wide. With nothing registered, the
     * loops do not run and nothing changes.
     */
    public void allign() {
      int max=0;
      int w;      

      Aligner t = next;
      while (t != null) {
	w = t.component.getMinimumSize().width;
	max = max > w ? max : w;
	t = t.next;
      }
      allign(max); 
    }
  }
 
 
  /**
   * Builds a row of a right-aligned title label, a fixed-width field, an optional label with the
   * unit name, and glue. Only the title label is registered with the aligner, so aligned rows have
   * their fields starting at the same x.
   */
  public static JPanel createEntryField(Aligner aligner, 
					String title, 
					int width,
					Format format, 
					Variable variable,
					Unit unit) 
  {
    JLabel label = new JLabel(title);
    label.setHorizontalAlignment(JLabel.RIGHT);
    JTextField field = new JTextField(title);
    // Numeric variables get right-aligned text, so digits line up.
    if (variable instanceof LongVariable ||variable instanceof DoubleVariable) {
      field.setHorizontalAlignment(JTextField.RIGHT);
    }
    // The minimum, preferred and maximum sizes all get the given width and the field's own minimum
    // height, so BoxLayout neither stretches nor squeezes the field.
    Dimension min = field.getMinimumSize();
    min.width = width;
    field.setMinimumSize(min);
    field.setPreferredSize(min);
    field.setMaximumSize(min);
    new Connector.TextFieldConnector(field, format, variable, unit);

    JPanel box = createHorizontalBox();
    
    box.add(label);
    box.add(field);
    if (unit != null) {
      box.add(new JLabel(unit.getName()));
    }
    box.add(Box.createHorizontalGlue());
    if (aligner != null) aligner.add(label);
    return box;
  }
  
  /**
   * Reuses the string entry field with no unit and appends the browse button after its glue, so
   * the glue pushes the button to the right end of the row.
   */
  public static JPanel createPathEntryField(Aligner aligner, String fieldtitle, 
			  String browsetitle, int mode, 
			  StringVariable variable,
			  int width) 
  {
    JButton button = new JButton(new BrowseAction(browsetitle, variable, mode));
    JPanel box = createEntryField(aligner, fieldtitle, width, new StringFormatter(), variable, null);
    box.add(button);
    return box;
  }

 
     
  public static JPanel createVerticalBox(String title) {
    JPanel panel = createVerticalBox();
    panel.setBorder(createFrame(title));
    return panel;
  }


  /**
   * The 1000x1000 maximum bounds how far an enclosing BoxLayout may stretch this panel.
   */
  public static JPanel createVerticalBox( ) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
    Dimension max = new Dimension(1000,1000);
    panel.setMaximumSize(max);
    return panel;
  }


  public static JPanel createHorizontalBox(String title) {
    JPanel panel = createHorizontalBox();
    panel.setBorder(createFrame(title));
    return panel;
  }

  public static JPanel createHorizontalBox() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));

    Dimension max = new Dimension(1000,1000);
    panel.setMaximumSize(max);

    // An X alignment of 0 left-aligns this row when it sits in a vertical BoxLayout.
    panel.setAlignmentX(0);
    return panel;
  }

  public static Border createFrame() {
    return BorderFactory.createTitledBorder("");
  }

  public static Border createFrame(String title) {
    return BorderFactory.createTitledBorder(title);
  }



  public static Image createImage(String source) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Image icon = toolkit.getImage (source);
    return icon;
  }



  /**
   * Matches the thickness of c to the scroll bar. For a horizontal bar, the minimum, maximum and
   * preferred heights of c become the bar's preferred height. For a vertical bar, the widths
   * change instead. The other dimension is kept.
   */
  public static void addjustToScrollBarSize(JScrollBar scrollbar, 
					    JComponent c) 
  {
    Dimension d = scrollbar.getPreferredSize();
    Dimension s;
    int h=d.height;
    int w=d.width;

    int orientation = scrollbar.getOrientation();

    if (orientation == JScrollBar.HORIZONTAL) {
      s = c.getMinimumSize(); s.height = h; c.setMinimumSize(s);
      s = c.getMaximumSize(); s.height = h; c.setMaximumSize(s);
      s = c.getPreferredSize(); s.height = h; c.setPreferredSize(s);
    }

    if (orientation==JScrollBar.VERTICAL) {
      s = c.getMinimumSize(); s.width = w; c.setMinimumSize(s);
      s = c.getMaximumSize(); s.width = w; c.setMaximumSize(s);
      s = c.getPreferredSize(); s.width = w; c.setPreferredSize(s);
    }
  }
  
  static public JButton createScrollBarButton(JScrollBar scrollbar, 
					      ImageIcon icon) {
    // Zero margins leave the icon as the whole button, so it fits the bar's thickness.
    Insets insets = new Insets(0,0,0,0);
    JButton button = new JButton (icon);
    button.setMargin(insets);
    addjustToScrollBarSize(scrollbar, button);
    return button;
  }

  

  /**
   * Popup menu that opens just below its invoker and flips above it, or right-aligns with it, when
   * it would run off the screen.
   */
  static class ImprovedPopupMenu extends JPopupMenu {
    private JComponent invoker;

    public void setInvoker(JComponent c) {
      invoker=c; 
    }

    /**
     * dx and dy offset the menu from the invoker's bottom-left corner. The screen position is
     * computed first and converted back to coordinates relative to c, because super.show expects
     * those. For example, take an invoker at (900,700) of size 100x20, a 150x80 menu, dx=dy=0 and
     * a 1024x768 screen: 720+80>768 gives y=620, and 900+150>1024 gives x=850, so the relative
     * position is (-50,-80).
     */
    public void show(Component c, int dx, int dy) {
      
      // pack() first, so the preferred size reflects the current items.
      pack();
      Dimension d = getPreferredSize();
      
      Point p = c.getLocationOnScreen();
      int x = p.x + dx;
      int y = p.y + c.getSize().height + dy;
      int w = d.width;
      int h = d.height;
      
      Dimension s = getToolkit().getScreenSize();
      if (s.height < y + h) {
	y = p.y - h - dy;
      }
      if (s.width < x + w) {
	x = p.x + c.getSize().width - w - dx;
      }
      x -= p.x; 
      y -= p.y;
      super.show(c,x,y);
    }
  }

  /**
   * Mouse listener that registers itself on the invoker and opens the popup at offset (0,0). For
   * an ImprovedPopupMenu, that offset means just below the invoker.
   */
  static class PopupInvoker extends MouseAdapter {
    private JPopupMenu popup;
    private JComponent invoker;
    private boolean isPrimaryFunction;

    public PopupInvoker(JPopupMenu popup, JComponent invoker, 
			boolean isPrimaryFunction) {
      this.popup = popup;
      this.invoker = invoker;
      this.isPrimaryFunction = isPrimaryFunction;
      invoker.addMouseListener(this);
    }
    
    /**
     * Which event carries the popup trigger depends on the platform, so the trigger is checked on
     * clicks as well as presses.
     */
    public void mouseClicked(MouseEvent e) {
      if (e.isPopupTrigger()) {
	popup.show(invoker,0,0);
      }
    }
    
    /**
     * When the popup is the primary function, any press opens it. Otherwise, only the platform
     * popup trigger or a press in a multi-click (count above 1) opens it.
     */
    public void mousePressed(MouseEvent e) {

      boolean invoke = false;

      if (isPrimaryFunction) {
	invoke =  true;
      }
      else if (e.isPopupTrigger()) {
	invoke = true;
      }
      else if (e.getClickCount() > 1) {
	invoke = true;
      }
      if (invoke) {
	popup.show(invoker,0,0);
      }
    }			     
  }

  /**
   * Makes the popup the component's primary function, so any mouse press opens it.
   */
  public static JPopupMenu createPopupMenu(JComponent c) {
    return createPopupMenu(c,true);
  }


  public static JPopupMenu createPopupMenu(JComponent c, boolean isPrimaryFunction) {
    JPopupMenu popup = createPopupMenu();
    new PopupInvoker(popup, c, isPrimaryFunction);

    return popup;
  }

  public static JPopupMenu createPopupMenu() {
    return new ImprovedPopupMenu();
  }


  /**
   * Uses a two-row grid. The view takes all extra space in both directions (weight 1). vcomps
   * followed by vscroll close the first row (REMAINDER) and fill vertically. hcomps followed by
   * hscroll start the second row under the view. hcomps and vcomps may be null.
   */
  public static JPanel createZoomPane(JPanel view, JScrollBar vscroll, JComponent[] vcomps,
                        JScrollBar hscroll, JComponent[] hcomps) 
  {
    JPanel hpanel = createHorizontalBox();
    JPanel vpanel = createVerticalBox();

    if (hcomps != null) {
      for(int i=0; i < hcomps.length; i++) hpanel.add(hcomps[i]);
    }
    hpanel.add(hscroll);
    if (vcomps != null) {
      for (int i=0;i<vcomps.length;i++) vpanel.add(vcomps[i]);
    }
    vpanel.add (vscroll);
    JPanel zoompanel = new JPanel();
    
    GridBagLayout layout = new GridBagLayout();
    zoompanel.setLayout(layout);

    zoompanel.add(view); 
    zoompanel.add(vpanel); 
    zoompanel.add(hpanel); 

    GridBagConstraints c;
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    layout.setConstraints(view, c);

    c = new GridBagConstraints();
    c.fill = GridBagConstraints.VERTICAL;
    c.gridwidth=GridBagConstraints.REMAINDER;
    layout.setConstraints(vpanel, c);

    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    layout.setConstraints(hpanel, c);


    return zoompanel;
  }

  /**
   * A maximum width of Short.MAX_VALUE lets the vertical box widen the button to the column width,
   * so all buttons come out equally wide.
   */
  private static void stretchButton(JButton button) {
    Dimension s = button.getMaximumSize();
    s.width = Short.MAX_VALUE;
    button.setMaximumSize(s);
  } 

  /**
   * Each entry in actions decides one control. An AbstractAction becomes a stretched button, and
   * null becomes vertical glue that pushes later entries down. Any other entry is cast to
   * Component and added as it is, so other types throw ClassCastException. The controls column
   * sits to the right of the scrolled table.
   */
  public static JPanel createTableEditor(JTable table, Vector actions) {
    JPanel controls = createVerticalBox();
    controls.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
    
    if (actions != null) {
      Enumeration e = actions.elements();
      while(e.hasMoreElements()) {
	Object action = e.nextElement();
	if (action != null) {
	  if (action instanceof AbstractAction) {
	    JButton addButton = new JButton((AbstractAction)action);
	    controls.add(addButton);
	    stretchButton(addButton);
	  }
	  else {
	    controls.add((Component)action);
	  }
	}
	else {
	  controls.add(Box.createVerticalGlue());
	}
      }
    }

    JScrollPane tablebox = new JScrollPane(table);
    tablebox.setBorder(BorderFactory.createCompoundBorder
		      (BorderFactory.createEmptyBorder(8,8,8,8),  
		       BorderFactory.createLineBorder(Color.black)));


    // Fixes the scroll pane's starting viewport at 300x100, whatever the row count.
    table.setPreferredScrollableViewportSize(new Dimension(300, 100));

    JPanel box = createHorizontalBox();
    box.add(tablebox);
    box.add(controls);
    
    return box;


  }
  

  /**
   * Lets the user pick a path with the application's shared file chooser and stores it in
   * variable. mode is passed to JFileChooser.setFileSelectionMode.
   */
  public static class BrowseAction extends AbstractAction {
    private StringVariable variable;
    private int mode;
    
    public BrowseAction(String name, StringVariable variable, int mode) {
      super(name);
      this.variable = variable;
      this.mode = mode;
    }
    
    public void actionPerformed(ActionEvent e) {
      JFileChooser fileChooser = Application.getFileChooser();
      fileChooser.setFileSelectionMode(mode);
      // The variable must hold a non-null String: it is cast to String, and new File throws
      // NullPointerException on null.
      fileChooser.setCurrentDirectory(new File((String)variable.getValue()));
      int returnVal = fileChooser.showSaveDialog(Application.getWindow());
      // The variable changes only when the dialog is approved; cancelling leaves it as it was.
      if(returnVal == JFileChooser.APPROVE_OPTION) {
	variable.setValue(fileChooser.getSelectedFile().getAbsolutePath());
      }
    }
  }


  public static Format createStringFormat() {
    return new StringFormatter();
  }

  /**
   * Format that passes strings through unchanged in both directions.
   */
  static class StringFormatter extends Format {
    /**
     * Replaces the range begin..end of toAppendTo with the string and moves pos to just after it.
     * For example, buffer "ab", pos 0..0 and obj "xyz" give "xyzab" with pos 3..3. Null adds
     * nothing, and any non-String throws.
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo,
			       FieldPosition pos)
      throws IllegalArgumentException
    {
      if (obj != null) {

	if (!(obj instanceof String)) {
	  throw new IllegalArgumentException();
	}
	int begin=pos.getBeginIndex();
	int end=pos.getEndIndex();
	toAppendTo.delete(begin,end);
	toAppendTo.insert(begin, (String)obj);
	begin = end = begin + ((String)obj).length();
	pos.setBeginIndex(begin);
	pos.setEndIndex(begin);
      }
      return toAppendTo;
    }

    /**
     * Takes the whole source as the result, whatever the starting index, and marks everything as
     * consumed.
     */
    public Object parseObject(String source, ParsePosition status) {
      status.setIndex(source.length());
      return source;
    }
  }

  /**
   * Single reusable cell component for ordinary combo items. configure() stores the cell state,
   * then paint() applies list-style colours and the list font and hands drawing to the client
   * model.
   */
  public static class Painter extends Component {
    /**
     * Shared JList, never shown, used only as a source of the look-and-feel list colours and font.
     */
    private static JList dummy = new JList();
    private ComboBoxModel client;
    private JList list;
    private Object value;
    private int index;
    private boolean isSelected;
    private boolean cellHasFocus;
    
    public Painter(ComboBoxModel client) {
      this.client = client;
    }

    public Dimension getPreferredSize() {
      return client.getPreferredSize();
    }


    public void paint(Graphics g) {
      Color bg = isSelected?dummy.getSelectionBackground():dummy.getBackground();
      Color fg = isSelected?dummy.getSelectionForeground():dummy.getForeground();
      this.setForeground(fg);
      this.setBackground(bg);
      this.setFont(dummy.getFont());
      client.paint((Graphics2D)g,this,value,isSelected,cellHasFocus);
    }
 
    /**
     * Must be called before each paint, because one Painter serves every cell of a renderer.
     */
    public void configure(JList list, Object value, 
			  int index, boolean isSelected, boolean cellHasFocus)
    {
      this.list = list;
      this.value = value;
      this.index = index;
      this.isSelected = isSelected;
      this.cellHasFocus = cellHasFocus;
    }
  }

  /**
   * Client half of a custom combo box. Subclasses supply the items, the cell size and the drawing.
   * createComboBox links the model to its renderer through setModel, and update() relies on that
   * link being present.
   */
  public static abstract class ComboBoxModel 
  {
    private ComboBoxRenderer model;

    protected void setModel(ComboBoxRenderer model) {
      this.model = model;
    }


    public void update() {
      model.update();
    }
      

    /**
     * Called on every rebuild, after the model has been emptied; add the items to the given model.
     */
    public abstract void addAllElements(DefaultComboBoxModel model);
    /**
     * Used as the cell size by Painter and as the combo width by the titled createComboBox.
     */
    public abstract Dimension getPreferredSize();
    public abstract void paint(Graphics2D g, Component comp, Object value, 
		      boolean isSelected, boolean cellHasFocus);

  }





  /**
   * Acts as the JComboBox data model and as the list and table cell renderer. Items come from the
   * client. When an edit action is given, a separator and an "Edit..." item follow them and are
   * never selected.
   */
  public static class ComboBoxRenderer extends DefaultComboBoxModel
          implements  ListCellRenderer,TableCellRenderer		     
  {

   
    private JComboBox comboBox;
    private ComboBoxModel client;
    private Painter painter;
    private Action editAction;
    private JSeparator separator;
    private JMenuItem edititem;
    private Color foreground; 
    private Color background; 


    protected void setComboBox(JComboBox comboBox) {
      this.comboBox = comboBox;
    }


    /**
     * Captures the edit item's normal colours for restoring after it is drawn selected. update()
     * fills the items at once. setComboBox must be called before the edit item can be chosen.
     */
    public ComboBoxRenderer(ComboBoxModel client, Action editAction) {
      comboBox = comboBox;
      this.editAction = editAction;
      this.client = client;
      painter=new Painter(client);
      separator=new JSeparator();
      edititem=new JMenuItem("Edit...");
      foreground = edititem.getForeground();
      background = edititem.getBackground();
      update();
    }

    /**
     * Empties the model before refilling it, so repeated calls do not duplicate items and the
     * separator and edit item stay last.
     */
    public void update() {
       removeAllElements();
       client.addAllElements(this);

       if (editAction != null) {
	 addElement(separator);
	 addElement(edititem);
       }
    }


    /**
     * Picking the separator keeps the current selection. Picking the edit item also keeps it,
     * closes the popup and runs the edit action with this model as the event source.
     */
    public void setSelectedItem(Object anObject) {
      if (anObject==separator || anObject==edititem) {
	if (anObject == edititem) {
	  comboBox.setPopupVisible(false);
	  editAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
	}
      }
      else {
	super.setSelectedItem(anObject);
      }
    }


    // implements TableCellRenderer
 
    public Component getTableCellRendererComponent(JTable table,
						   Object value,
						   boolean isSelected,
						   boolean hasFocus,
						   int row,
						   int column)
    {
     
      // The special items render as themselves. Everything else goes through the shared painter
      // with no list and index 0.
      if(value==edititem || value==separator) {
	Component comp = (Component)value;
	return comp;
      }
      
      painter.configure(null,value,0, isSelected,hasFocus);
      return painter;
    }


    public Component getListCellRendererComponent(JList list, Object value, 
						  int index,
						  boolean isSelected, 
						  boolean cellHasFocus)
    {

      if(value==edititem || value==separator) {
	Component comp = (Component)value;
	if (comp==edititem) {
	  // The edit item follows the list's selection colours while highlighted and returns to its
	  // captured colours otherwise.
	  if (isSelected) {
	    comp.setBackground(list.getSelectionBackground());
	    comp.setForeground(list.getSelectionForeground());
	  }
	  else {
	    comp.setBackground(background);
	    comp.setForeground(foreground);
	  }
	}
	return comp;
      }

      // Swing passes index -1 for the closed combo's display area, so the value is never drawn
      // selected there.
      painter.configure(list,value,index,isSelected && (index>=0),cellHasFocus);
      return painter;
    }
  }

  

  public static JComboBox createComboBox(ComboBoxModel model, 
				  AbstractAction selectAction,		  
				  AbstractAction editAction) 
  {
    // The renderer is built first, which fills the items, and is then linked back to the client.
    // The combo box is created on it and given to it afterwards, because the edit item needs it to
    // close the popup.
    ComboBoxRenderer cm=new ComboBoxRenderer(model, editAction);
    model.setModel(cm);
    JComboBox cb = new JComboBox(cm);
    cm.setComboBox(cb);
    cb.setRenderer(cm);
    if (selectAction != null) {
      cb.setAction(selectAction);
    }
    return cb;

  }

  public static JPanel createComboBox(String title, Aligner aligner,
	ComboBoxModel model, 
	AbstractAction selectAction, 
				      
	AbstractAction editAction) 
  {
    ComboBoxRenderer cm=new ComboBoxRenderer(model, editAction);
    model.setModel(cm);
    JComboBox cb = new JComboBox(cm);

    cm.setComboBox(cb);
    
    cb.setRenderer(cm);
    if (selectAction != null) {
      cb.setAction(selectAction);
    }
  
    // Lets the popup show up to 1000 rows before it scrolls.
    cb.setMaximumRowCount(1000);
    // The height comes from the combo's own preferred size and the width from the client. The size
    // is fixed by using it for the minimum, preferred and maximum.
    Dimension dim = cb.getPreferredSize();
    Dimension dim2 = model.getPreferredSize();
    dim.width = dim2.width;
    cb.setMinimumSize(dim);
    cb.setPreferredSize(dim);
    cb.setMaximumSize(dim);


    JPanel box = createHorizontalBox();
    
    if (title != null) {
      JLabel label = new JLabel(title);
      label.setHorizontalAlignment(JLabel.RIGHT);
      if (aligner != null) {
	aligner.add(label);
      }
      box.add(label);
    }

    box.add(cb);
   
    box.add(Box.createHorizontalGlue());
    return box;
  }


  /**
   * list alternates a shown item with its stored value. For example, {"Small", 8L, "Large", 16L}
   * shows Small and Large with values 8 and 16. An odd length throws.
   */
  public static JPanel createComboBox(Aligner aligner,
				      String title,
				      Variable variable, 
				      Object[] list)
  {
    if ((list.length&1)!=0) {
      throw new IllegalArgumentException();
    }
    
    Object[] items = new Object[list.length/2];
    Object[] values = new Object[list.length/2];

    for(int i=0, j=0; i<list.length; i+=2, j++) {
      items[j]=list[i];
      values[j]=list[i+1];
    }

    JComboBox cb = new JComboBox(items);

    new Connector.ComboBoxConnector(cb, variable, values);    
  
    JPanel box = createHorizontalBox();
    if (title != null) {
      JLabel label = new JLabel(title);
      label.setHorizontalAlignment(JLabel.RIGHT);
      if (aligner != null) {
	aligner.add(label);
      }
      box.add(label);
    }

    box.add(cb);
    box.add(Box.createHorizontalGlue());
    return box;
  }



  /**
   * Filled on the first font combo and reused afterwards, so the font families are queried once
   * per run.
   */
  static private String[] fontNamesCache=null;

  /**
   * Each font family name serves as both the shown item and the stored value.
   */
  public static JPanel createFontComboBox(Aligner aligner, String title,
				     Variable variable) {

    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    if (fontNamesCache == null)
      fontNamesCache = env.getAvailableFontFamilyNames();
    Object[] list = new Object[fontNamesCache.length*2];
    
     for(int i=0, j=0; i<fontNamesCache.length; i++, j+=2) {
       list[j]=fontNamesCache[i];
       list[j+1]=fontNamesCache[i];
     }

    return createComboBox(aligner,title,variable, list);
  }
}
