/*
 * Checks the Types screen and NewType. The grid shows every stored type and then a final Other
 * cell, and a tap returns the picked type as the result. NewType, opened from the right navbar
 * button, refuses an empty or existing name and then stores a type that Types lists on resume.
 * That type also survives dropping the loaded list.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.Screens.image;
import static com.youdao.mrtime.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.youdao.mrtime.data.Category;
import com.youdao.mrtime.data.Type;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TypesTest {

	/**
	 * Asks the adapter for a fresh cell with no view to reuse, so a position can be checked
	 * without the grid laying it out.
	 */
	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void gridListsEveryTypeThenOtherAndReturnsThePick() {
		Types types = Screens.open(Types.class, null);
		GridView grid = (GridView) types.findViewById(R.id.grid);
		// The grid has one cell more than Type.types() because of the Other cell at the end. Work
		// comes first.
		assertEquals(Type.types().size() + 1, grid.getCount());
		assertEquals("Work", text(cell(grid, 0), R.id.type));
		assertEquals(R.drawable.work_icon, image(cell(grid, 0), R.id.icon));
		View other = cell(grid, grid.getCount() - 1);
		assertEquals("Other", text(other, R.id.type));
		assertEquals(R.drawable.others_icon, image(other, R.id.icon));

		// Tapping position 3 finishes the screen with Type.type(3) under Type.KEY.
		grid.performItemClick(cell(grid, 3), 3, 3);
		assertTrue(types.isFinishing());
		assertEquals(Type.type(3), shadowOf(types).getResultIntent().getSerializableExtra(Type.KEY));
	}

	@Test
	public void newTypeRefusesEmptyAndExistingNamesThenStoresTheTypeThatTypesShows() throws Exception {
		ActivityController<Types> controller = Robolectric.buildActivity(Types.class).setup();
		Types types = controller.get();
		types.onNav(types.findViewById(R.id.right));
		NewType add = Screens.follow(types, NewType.class);
		// Types is paused while NewType is in front, so the later resume is what should bring
		// Guitar into its grid.
		controller.pause();

		// Saving with an empty name only shows a toast. The existing name Sleep is refused the
		// same way, and the screen stays open.
		add.onNav(add.findViewById(R.id.right));
		assertEquals("Enter a type name", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.type)).setText("Sleep");
		add.onNav(add.findViewById(R.id.right));
		assertEquals("That type already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.type)).setText("Guitar");
		((RadioButton) add.findViewById(R.id.fun)).setChecked(true);
		// A new name with the fun button checked finishes NewType and returns the new Type with
		// that name and category.
		add.onNav(add.findViewById(R.id.right));
		assertTrue(add.isFinishing());
		Type guitar = (Type) shadowOf(add).getResultIntent().getSerializableExtra(Type.KEY);
		assertEquals("Guitar", guitar.name);
		assertSame(Category.fun, guitar.category);

		controller.resume();
		GridView grid = (GridView) types.findViewById(R.id.grid);
		// The new type sits second to last, just before Other.
		assertEquals("Guitar", text(cell(grid, grid.getCount() - 2), R.id.type));

		// Clearing the private static types field by reflection drops the loaded list, so this
		// lookup has to come from what was stored.
		Field loaded = Type.class.getDeclaredField("types");
		loaded.setAccessible(true);
		loaded.set(null, null);
		Type stored = Type.type(guitar.id);
		assertEquals("Guitar", stored.name);
		assertSame(Category.fun, stored.category);
	}
}
