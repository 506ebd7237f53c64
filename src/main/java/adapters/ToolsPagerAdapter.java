/*
 * Supplies six tabs, each a SavedMediaFragment created for a numeric tool id from 1 to 6. Titles
 * and tool ids are matched by position: index i shows titles[i] and creates the fragment for
 * toolIds[i]. Each public field keeps the most recent fragment made for its tool, so other code
 * can reach a tab's fragment through it.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.savedmedia.SavedMediaFragment;

public class ToolsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Each field is set only when getItem runs for that page, so it stays null until the pager
     * first creates that page.
     */
    public SavedMediaFragment videoToAudioFragment;
    public SavedMediaFragment videoCutterFragment;
    public SavedMediaFragment dormeTixFragment;
    public SavedMediaFragment audioMergerFragment;
    public SavedMediaFragment reverseFragment;
    public SavedMediaFragment motionFragment;
    /**
     * The order here decides tab order and must stay aligned with toolIds.
     */
    private String[] titles = new String[]{"Video To Audio", "Video Cutter", "Audio Cutter",
            "Audio Merger","Video Motion","Video Reverse"};
    /**
     * Must be the same length as titles, since getCount uses titles while getItem indexes this
     * array.
     */
    private int[] toolIds=new int[]{1,2,3,4,5,6};
    public ToolsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Six, which matches the six tool ids.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int i) {
        // Example: position 4 reads id 5 and creates the motion fragment, which matches the "Video
        // Motion" title at index 4.
        int toolId=toolIds[i];
        if(toolId==1){
            videoToAudioFragment=SavedMediaFragment.newInstance(toolId);
            return videoToAudioFragment;
        }else if(toolId==2){
            videoCutterFragment=SavedMediaFragment.newInstance(toolId);
            return videoCutterFragment;
        }else if(toolId==3){
          dormeTixFragment=SavedMediaFragment.newInstance(toolId);
            return dormeTixFragment;
        }else if(toolId==4){
            audioMergerFragment=SavedMediaFragment.newInstance(toolId);
            return audioMergerFragment;
        }else if(toolId==6){
            reverseFragment=SavedMediaFragment.newInstance(toolId);
            return reverseFragment;
        }else if(toolId==5){
            motionFragment=SavedMediaFragment.newInstance(toolId);
            return motionFragment;
        }else {
            // Not reachable with the current ids, since every value in toolIds has a branch.
            return null;
        }
    }
}
