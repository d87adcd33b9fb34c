package VelneRia;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that swaps the default icon for a catalog, schema, table or view icon, chosen
 * by the class of the node's user object. Each icon loads from the classpath the first time it is
 * needed and is kept in a field. A load that fails yields null, which is tried again on the next
 * paint. Nodes of any other kind keep the icon that the superclass chose.
 */
class TreeIconRenderer extends DefaultTreeCellRenderer {

    private ImageIcon catalogIcon;
    private ImageIcon schemaIcon;
    private ImageIcon tableIcon;
    private ImageIcon viewIcon;

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        // The superclass call sets text, colors and the default icon first; the branches below
        // only replace the icon.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            if (node.getUserObject() instanceof CatalogNode) {
                if (this.catalogIcon == null) {
                    this.catalogIcon = this.loadIcon("/resources/catalog.png");
                }
                this.setIcon(this.catalogIcon);
            }
            else if (node.getUserObject() instanceof SchemaNode) {
                if (this.schemaIcon == null) {
                    this.schemaIcon = this.loadIcon("/resources/schema.png");
                }
                this.setIcon(this.schemaIcon);
            }
            else if (node.getUserObject() instanceof TableMetadata) {
                if (this.tableIcon == null) {
                    this.tableIcon = this.loadIcon("/resources/table.png");
                }
                // Both icons load here because the node's type decides which one is shown.
                if (this.viewIcon == null) {
                    this.viewIcon = this.loadIcon("/resources/view.png");
                }
                // Any type other than TABLE, in any case, shows the view icon.
                if (((TableMetadata) node.getUserObject()).getType().equalsIgnoreCase("TABLE")) {
                    this.setIcon(this.tableIcon);
                }
                else {
                    this.setIcon(this.viewIcon);
                }
            }
            else if (node.getUserObject() instanceof ViewNode) {
                if (this.viewIcon == null) {
                    this.viewIcon = this.loadIcon("/resources/view.png");
                }
                this.setIcon(this.viewIcon);
            }
        }
        return this;
    }

    /**
     * Every Exception or Error while loading gives null, so a missing resource leaves the node
     * without an icon instead of stopping the paint.
     */
    private ImageIcon loadIcon(final String path) {
        ImageIcon imageIcon = null;
        try {
            imageIcon = new ImageIcon(StringUtils.loadResource(path));
        }
        catch (Exception ex) {}
        catch (Throwable t) {}
        return imageIcon;
    }
}
