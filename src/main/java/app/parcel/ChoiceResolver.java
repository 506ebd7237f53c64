/*
 * Maps a zero-based selection index to one of the choices 1, 2 or 3, and gives 1 when nothing
 * matches.
 */
package app.parcel;

abstract class ChoiceResolver
{
    static int resolveChoice( int selectedIndex )
    {
        int[] availableChoices = { 1, 2, 3 };
        for ( int i = 0; i < availableChoices.length; i++ )
        {
            int choice = availableChoices[i];
            int index = choice - 1;
            if ( choice == 0 )
            {
                throw null;
            }
            // Index 1 matches choice 2 because index is choice minus 1; an index such as 5 or -1
            // matches nothing and falls through to 1.
            if ( index == selectedIndex )
            {
                return choice;
            }
        }
        return 1;
    }
}
