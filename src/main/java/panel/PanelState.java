/*
 * Three panel states: expanded, collapsed, or moving between them.
 */
package panel;

public enum PanelState {
    EXPANDED,
    COLLAPSED,
    PROGRESSING
}
