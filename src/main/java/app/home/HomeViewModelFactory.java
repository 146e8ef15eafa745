package app.home;

import androidx.fragment.app.r_2;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.i0_2;

/**
 * HomeViewModel factory.
 */
public final class HomeViewModelFactory implements i0_2.b_2 {

    public final HomeViewModel viewModel;

    public HomeViewModelFactory(r_2 context) {
        // Built once, eagerly; every request gets this same instance.
        viewModel = new HomeViewModel(context);
    }

    @Override
    public <T extends g0_2> T a(Class<T> modelClass) {
        // A request for HomeViewModel or any supertype gets it; any other class throws.
        if (modelClass.isAssignableFrom(HomeViewModel.class)) {
            return (T) viewModel;
        }
        throw new RuntimeException("unknown class :" + modelClass.getName());
    }

    @Override
    public g0_2 b(Class modelClass, y0.c_2 extras) {
        return a(modelClass);
    }
}
