/*
 * Maps layout resource ids to generated data binding classes. The static layoutIds table turns a
 * resource id into a local index, and getDataBinder switches on that index. For index 1
 * (activity_notification_list) it checks the root view's tag before building
 * ActivityNotificationListBinding. Layouts not in the table give index 0 and a null result.
 * collectDependencies returns two further mappers, one from the base adapters library and one from
 * another library module.
 */
package bd.com.primebank.pib.altitudemobile;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityNotificationListBinding;

public class DataBinderMapperImpl extends DataBinderMapper{
    /**
     * Keyed by layout resource id. SparseIntArray.get returns 0 for a missing key, so 0 means the
     * layout is not handled here and real indexes start at 1.
     */
    private static final SparseIntArray layoutIds;

    static{
        layoutIds=new SparseIntArray(1);
        layoutIds.put(R.layout.activity_notification_list,1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies(){
        ArrayList<DataBinderMapper> result=new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.github.islamkhsh.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId){
        // For R.layout.activity_notification_list this gives 1. For any other layout id it gives
        // 0, the if is skipped and the method returns null.
        int localizedLayoutId=layoutIds.get(layoutId);
        if(localizedLayoutId>0){
            // A registered layout whose root view has no tag is treated as an error, not as a null
            // result.
            final Object tag=view.getTag();
            if(tag==null){
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId){
                case 1:{
                    // Only this exact tag string is accepted. Any other tag on this layout throws
                    // IllegalArgumentException, and the message includes the received tag.
                    if("layout/activity_notification_list_0".equals(tag)){
                        return new ActivityNotificationListBinding(bindingComponent,view);
                    }
                    throw new IllegalArgumentException("The tag for activity_notification_list is invalid. Received: "+tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId){
        // A null or empty array returns null before the table is consulted. Otherwise only the
        // first view's tag is looked at.
        if(views==null||views.length==0){
            return null;
        }
        // For a registered layout, views[0] must carry a tag or a RuntimeException is thrown. On
        // every other path the method ends by returning null.
        int localizedLayoutId=layoutIds.get(layoutId);
        if(localizedLayoutId>0){
            final Object tag=views[0].getTag();
            if(tag==null){
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag){
        // The only tag is the one getDataBinder accepts.
        return "layout/activity_notification_list_0".equals(tag) ? R.layout.activity_notification_list : 0;
    }

    @Override
    public String convertBrIdToString(int localId){
        // No binding variable is declared, so only the catch-all id 0 has a name.
        return localId == 0 ? "_all" : null;
    }
}
