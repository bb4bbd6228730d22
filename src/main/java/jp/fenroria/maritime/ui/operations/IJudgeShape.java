/*
 * Package-private contract whose run picks and returns the action to perform.
 */
package jp.fenroria.maritime.ui.operations;

interface IJudgeShape {
    public IActionShape run();
}
