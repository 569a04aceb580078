/*
 * Callback for delete or edit actions, given a location id and int type code.
 */
package info.welvimex.findmyfish.Interfaces;

public interface DeleteOrEditLocationListener {
    void onDeleteLocationClicked(long locationId, int locationType);
    void onEditLocationClicked(long locationId, int locationType);
}
