#!/usr/bin/env python3
"""Build step run by Maven (antrun, generate-sources) before the compilers.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
   libs/*.jar into target/classes (Maven puts no AAR on a class path), its res/ for aapt.
2. Runs Debian's aapt over src/main/res and the AARs' res: R.java for cn.com.torrovo and the
   extra R packages the code imports, and target/resources.ap_ for Robolectric's binary mode.
3. Writes an R class for each AAR package that has resources, with the names of its R.txt.
4. Generates the view binding classes of src/main/res/layout (tools/bindgen.py).
5. Links the compiled sources into target/src: src/main/java and stubs/, less the paths in
   tools/exclude.txt (all of them when the second argument is "true": the whole-tree compile).
6. Writes Robolectric's test_config.properties.

Usage: prepare.py TARGET_DIR [WHOLE_TREE]
"""
import json
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import bindgen  # noqa: E402

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
WHOLE = len(sys.argv) > 2 and sys.argv[2] == 'true'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'cn.com.torrovo'
# R packages that the code imports besides the app's own, made from the same resource set.
EXTRA_PACKAGES = ['com.brand.config', 'com.example.myapplication', 'zendesk.ui.android', 'com.lxj.xpopup',
                  'zendesk.ui.compose.android', 'com.ixrevan.sns']
# The first commit holds hand-written R classes for these packages: no R is generated there.
HAND_WRITTEN_R = {'com.torrovo.ui', 'com.github.penfeizhou.animation.frameanimation'}
# Files kept out of every compile (README.md says why): the hand-written R$<type> classes of
# zendesk.ui.compose.android, whose code reads them as R.<type>; aapt's R for that package has the
# same ids (res/values/public.xml); the unused second BaseMvvmActivity; and the other version's
# files under cn/com/selnorix listed in SELNORIX_KEPT_OUT below.
KEPT_OUT = {f'src/main/java/zendesk/ui/compose/android/R${kind}.java'
            for kind in ('color', 'dimen', 'drawable', 'integer', 'string')} | {
    'src/main/java/cn/com/torrovo/common/base/mvvm/BaseMvvmActivity.kt'}
# The other version's files (cn/com/selnorix, folder: file names without .kt) that stay out: copies of
# classes that the main version holds, and a few kept out for another reason; README.md, "Files kept
# out of the build", names the main-version class each one repeats, or the reason.
SELNORIX_KEPT_OUT = '''
common/utils/initializer: AppEventsLoggerInitializer ZopimChatInitializer
common/view: ClearAndHideEditText CurrencyFormatEditText CustomSeekBar DropDownListView
             EditTextVerifyComponent LottieBottomNavigationView MultiNestedScrollableHost NestedScrollableHost
             OpenAccountDatePicker OpenAccountDropDown OpenAccountEditText OpenAccountForActivityResult
             OpenAccountPermissionText RecyclerViewBehavior RefreshSlideLayout ScrollTextView
             SerialLinkTextView SerialTextView StepOpenAccountView VauBridgeWebView
common/view/dialog: AutoRejectDialog BottomListDialog GenericDialog NavigationDialog QuickCloseOrderDialog
                    SumsubDialog
common/view/popup: AvatarSelectPopup BottomSelectPopup BottomStaticLayoutPopup CameraBottomPop CopyPopup
                   DeleteAccountPpw DepositSwitchAccountPopup InfoBottomListXPopup SelectMt4ConfirmPopup
                   StCommunityFilterPopup
common/view/share: SharePopup
data/depositcoupon: TransferDealData TransferDealObj UserAccountData
data/discover: CalendarData CalendarObj CalendarObjFinindex ChartCalendarDataBean ChartCalendarObjData
               FxStreetBeanList HistoryMessageData LikeCount LiveHistoryData LiveInfoBean LiveInfoData
home/activity: EconomicCalendarActivity FcmTransitActivity
home/model: EconomicCalendarModel MainModel MainNewComerEventModel PromoModel
home/presenter: CalendarContract CalendarPresenter EconomicCalendarContract EconomicCalendarPresenter
                MainContract
page/coupon: SelectCouponActivity
page/coupon/couponList: CouponListContract CouponListModel
page/coupon/couponUse: CouponUseActivity CouponUseContract CouponUseModel
page/depositNew: DepositStep2Activity
page/html: HtmlActivity
page/msg/activity/msg: MsgActivity
page/photoPreview: PhotoActivity
page/security: SecurityActivity SecurityModel SecurityPresenter SecurityStatusDialog
page/setting: SettingActivity SettingModel SettingPresenter
page/setting/activity: ConfigAndUnlockActivity DeviceHistoryActivity IBActivity SecurityCodeSettingActivity
                       SwitchLineActivity
page/start: SplashActivity WelcomeActivity
page/tradesetting: TradeSettingActivity TradeSettingContract TradeSettingModel TradeSettingPresenter
page/user/accountManager: AccountManagerActivity AccountManagerContract AccountManagerModel WebTVContract
page/user/bindEmail: BindEmailActivity BindEmailContract BindEmailModel
page/user/demoAccountSyn: DemoAccountSynPresenter DemoSynActivity DemoSynContract DemoSynModel
page/user/forgotPwdFirst: ForgetPwdFirstContract ForgetPwdFirstModel ForgotPwdFirstPresenter
page/user/leverage: LeverageActivity LeverageContract LeverageModel LeveragePresenter
page/user/login: ForgetPwdFirstFragment ForgetPwdSecondFragment ForgetPwdThirdFragment LoginActivity
                 LoginCaptchaListener LoginPwdFragment LoginType ProfileHeadImageTracker VerificationActivity
page/user/login/model: LoginModel VerificationModel
page/user/login/presenter: LoginContract LoginFacebookContract LoginPresenter VerificationContract
page/user/loginBind: LoginBindContract LoginBindFragment LoginBindModel LoginBindSecondFragment
                     LoginBindSecondPresenter
page/user/loginPwd: LoginPwdActivity LoginPwdContract LoginPwdModel LoginPwdPresenter
page/user/openAccoGuide: OpenAccoGuideBaseActivity
page/user/openAccount: OpenAccountSuccessAsicActivity OpenAccountSuccessVfscActivity
page/user/openAccountForth: OpenAccountForthPresenter OpenAcountForthContract
page/user/openAccountSecond: OpenAccountSecondActivity OpenAccountSecondContract
page/user/openAccountThird: OpenAccountThirdActivity
page/user/openSameNameAccount: OpenSameNameAccountActivity
page/user/question: QuestionActivity QuestionContract QuestionPresenter QusetionModel
page/user/register: RegisterFirstActivity RegisterFirstFragment RegisterFirstSecondFragment
                    RegisterFirstSecondPresenter RegisterModel RegisterPresenter RegisterSecondFragment
                    RegistestContract
profile/activity: AboutUsActivity IBLevelActivity
profile/activity/addOrForgotSecurityPWD: AddOrForgotSecurityPWDActivity AddOrForgotSecurityPWDContract
                                         AddOrForgotSecurityPWDModel AddOrForgotSecurityPWDPresenter
profile/activity/changeLoginPWD: ChangeLoginPWDActivity ChangeLoginPWDPresenter ChangePwdContract
profile/activity/changeSecurityPWD: ChangeSecurityPWDActivity ChangeSecurityPWDContract ChangeSecurityPWDModel
                                    ChangeSecurityPWDPresenter
profile/activity/inputPWD: InputPWDActivity InputPWDContract InputPWDModel InputPWDPresenter
profile/activity/invitations: InvitationsActivity InvitationsContract InvitationsModel InvitationsPresenter
profile/activity/manageFunds: ManageFundsActivity ManageFundsContract
profile/activity/twoFactorAuth/bind: DisclaimerActivity TFABindActivity TFABindLinkFragment
                                     TFABindPromptFragment
profile/activity/twoFactorAuth/config: TFAPwdFragment TFAResetActivity TFAResetPromptFragment
                                       TFAResultFragment TFAVerifyFragment
profile/activity/twoFactorAuth/verify: TFAVerifyActivity
profile/activity/updateMobileNumber: UpdateMobileNumberActivity UpdateMobileNumberContract
                                     UpdateMobileNumberModel UpdateMobileNumberPresenter
profile/adapter: SelectBean
profile/fragment/iBLevelClients: IBLevelClientsModel
profile/model: ProfileModel StProfileModel
profile/presenter: ProfileContract ProfilePresenter
signals/live: LivingPLayerActivity
signals/stSignal/activity: EditPersonalInfoActivity PersonalDetailsActivity StCreateAndEditStrategyActivity
                           StEditStrategyMinActivity StFansListActivity StFollowListActivity
                           StSignalDetailsActivity StStrategyCopyActivity StStrategyDetailsActivity
signals/stSignal/center/activity: StSignalCenterActivity
signals/stSignal/viewmodel: StCreateAndEditStrategyViewModel
trade/activity: CloseOrderActivity ModifyOrderActivity NewOrderActivity PendingDetailsActivity
                PositionDetailsActivity ProductListActivity SearchProductActivity
                SetStopLossTakeProfitActivity StHistoryDetailsActivity StManageSymbolsActivity
                StPendingDetailsActivity StPositionDetailsActivity
trade/kchart/pop: KLineLiteSettingPopup KLineSettingDialog PortraitIndicatorSettingPopup
trade/kchart/tradingview: ChartCandleLandscapeActivity ChartWebChromeClient TradingViewSettingPopup
trade/presenter: StDealItemOptionalPresenter StDealItemPresenter StDealOptionalContract
                 StManageSymbolsContract StManageSymbolsPresenter StModifyOrderPresenter StMySymbolsContract
                 StMySymbolsPresenter StOpenTradesPresenter StPendingOrderListContract
trade/st/activity: StCloseOrderActivity StModifyOrderActivity StSetStopLossTakeProfitActivity
                   StStrategyAddOrRemoveFundsActivity StStrategyUpdateSettingsActivity
ui/common/activity: LanguageActivity UseCouponsDetailsActivity
ui/deal/activity: LossOrderActivity
ui/mine/activity: DealLogActivity DealLogUploadActivity FeedbackFormActivity
webtv/model: WebTVModel
webtv/presenter: WebTVPresenter
'''
_folder = None
for _line in SELNORIX_KEPT_OUT.strip('\n').splitlines():
    if not _line.startswith(' '):
        _folder, _line = _line.split(': ', 1)
    KEPT_OUT |= {f'src/main/java/cn/com/selnorix/{_folder}/{name}.kt' for name in _line.split()}
SOURCE_ROOTS = ['src/main/java', 'stubs']
GEN = os.path.join(TARGET, 'generated-sources')


def unpack_aars():
    aars = os.path.join(TARGET, 'aars')
    out = os.path.join(TARGET, 'aar')
    classes = os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    libs = []
    library_files = set()
    known = types = None
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith('.aar'):
            continue
        src = os.path.join(aars, name)
        dest = os.path.join(out, name[:-4])
        stamp = os.path.join(dest, '.unpacked-files')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(src):
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            with zipfile.ZipFile(src) as aar:
                for entry in aar.namelist():
                    if entry in ('classes.jar', 'R.txt', 'AndroidManifest.xml') or \
                            entry.startswith('res/') or (entry.startswith('libs/') and entry.endswith('.jar')):
                        aar.extract(entry, dest)
            if known is None:
                known = framework_attrs()
            fix_res(os.path.join(dest, 'res'), known)
            jars = [os.path.join(dest, 'classes.jar')] + [
                os.path.join(dest, 'libs', j) for j in sorted(os.listdir(os.path.join(dest, 'libs')))
            ] if os.path.isdir(os.path.join(dest, 'libs')) else [os.path.join(dest, 'classes.jar')]
            written = []
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        # a jar that holds support-library classes itself is no support-library client
                        client = not any(e.startswith('android/support/') for e in z.namelist())
                        for entry in z.namelist():
                            if entry.endswith('/') or entry.startswith('META-INF/') and not entry.endswith('.kotlin_module'):
                                continue
                            data = z.read(entry)
                            if client and entry.endswith('.class') and b'android/support/' in data:
                                types = types or support_map()
                                data = jetify_class(data, types)
                            path = os.path.join(classes, entry)
                            os.makedirs(os.path.dirname(path), exist_ok=True)
                            with open(path, 'wb') as f:
                                f.write(data)
                            written.append(entry)
            with open(stamp, 'w', encoding='utf-8') as f:
                f.write(''.join(e + '\n' for e in written))
        library_files.update(open(stamp, encoding='utf-8').read().split())
        manifest = os.path.join(dest, 'AndroidManifest.xml')
        package = None
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8', errors='replace').read())
            package = m.group(1) if m else None
        libs.append({'dir': dest, 'package': package,
                     'res': os.path.join(dest, 'res') if os.path.isdir(os.path.join(dest, 'res')) else None,
                     'rtxt': os.path.join(dest, 'R.txt')})
    # The compiler's output of an earlier build goes, so that no class of a file that has since
    # left the build stays on the class path.
    for dirpath, _, names in os.walk(classes):
        for name in names:
            path = os.path.join(dirpath, name)
            if os.path.relpath(path, classes) not in library_files:
                os.remove(path)
    return libs


JETIFIER = os.path.expanduser('~/.m2/repository/com/android/tools/build/jetifier/jetifier-core/1.0.0-beta10/'
                              'jetifier-core-1.0.0-beta10.jar')
SUPPORT = re.compile(rb'android/support/[\w/$]+')


def support_map():
    """Jetifier's own map of support-library types to AndroidX types (jetifier-core's default config)."""
    with zipfile.ZipFile(JETIFIER) as z:
        text = z.read('default.generated.config').decode('utf-8')
    data = json.loads(text[text.index('{'):])
    return {k.encode(): v.encode() for k, v in data['map']['types'].items()}


def jetify_name(m, types):
    name = m.group(0)
    outer, sep, inner = name.partition(b'$')
    if outer in types:
        return types[outer] + sep + inner
    return types.get(name, name)


def jetify_class(data, types):
    """Rewrites the support-library names in a class file's constant pool to their AndroidX names,
    as Android's Jetifier does for libraries built against the support library."""
    count = struct.unpack('>H', data[8:10])[0]
    out = [data[:10]]
    pos, index = 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = SUPPORT.sub(lambda m: jetify_name(m, types), data[pos + 3:pos + 3 + length])
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + sizes[tag]])
            pos += 1 + sizes[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', out))


def fix_res(res, known):
    """Rewrites the aapt2-only forms of library resources into forms that Debian's aapt1 reads:
    <id name=""/> items, <macro> values (inlined where they are used), and an attribute listed
    twice in one declare-styleable or given a format, ids used before their @+id, and
    qualifiers above API 29."""
    if not os.path.isdir(res):
        return
    # Debian's framework-res.apk is API 29: qualifiers above it name attributes it lacks.
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    files = [os.path.join(d, n) for d, _, names in os.walk(res) for n in names if n.endswith('.xml')]
    macros = {}
    for path in files:
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = open(path, encoding='utf-8').read()
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[name] = value.strip()
    for path in files:
        text = open(path, encoding='utf-8').read()
        fixed = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', fixed)
        fixed = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', fixed)
        # Attributes that API 29 lacks: dropped from styleables, styles and layouts.
        fixed = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                       lambda m: m.group(0) if m.group(1) in known else '', fixed)
        fixed = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>',
                       lambda m: m.group(0) if m.group(1) in known else '', fixed)
        fixed = re.sub(r'\s+android:(\w+)="[^"]*"',
                       lambda m: m.group(0) if m.group(1) in known or m.group(1) in ('id', 'name', 'type') else '', fixed)
        fixed = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', fixed)
        fixed = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', fixed)
        if not os.path.basename(os.path.dirname(path)).startswith('values'):
            fixed = fixed.replace('"@id/', '"@+id/')
        fixed = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), fixed)

        def dedupe(m):
            seen = set()
            out = []
            for line in m.group(0).split('\n'):
                a = re.search(r'<attr name="([^"]+)"\s*/>', line)
                if a and a.group(1) in seen:
                    continue
                if a:
                    seen.add(a.group(1))
                out.append(line)
            return '\n'.join(out)
        fixed = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, fixed, flags=re.S)
        if fixed != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(fixed)


def run_aapt(libs):
    rdir = os.path.join(GEN, 'r')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-I', FRAMEWORK, '-J', rdir, '-F', os.path.join(TARGET, 'resources.ap_'),
           '--extra-packages', ':'.join(EXTRA_PACKAGES)]
    if os.path.isdir(os.path.join(ROOT, 'src/main/res')):
        cmd += ['-S', os.path.join(ROOT, 'src/main/res')]
    for lib in libs:
        if lib['res'] and os.listdir(lib['res']):
            cmd += ['-S', lib['res']]
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        cmd += ['-A', os.path.join(ROOT, 'src/main/assets')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')
    return os.path.join(rdir, *APP_PACKAGE.split('.'), 'R.java')


def library_r_classes(app_r, libs):
    """An R class per AAR package, holding the names its R.txt lists, with the app's ids."""
    text = open(app_r, encoding='utf-8').read()
    values = {}
    for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
        for decl in re.findall(r'public static final (int(?:\[\])? \w+ ?=[^;]*);', body, re.S):
            name = re.match(r'int(?:\[\])? (\w+)', decl).group(1)
            values[(kind, name)] = decl
    # The packages with hand-written R$<type> classes get an R of the other types.
    for package in HAND_WRITTEN_R:
        src = os.path.join(ROOT, 'src/main/java', *package.split('.'))
        own = {n[2:-5] for n in os.listdir(src) if n.startswith('R$') and n.endswith('.java')} if os.path.isdir(src) else set()
        kinds = {}
        for (kind, _), decl in values.items():
            if kind not in own:
                kinds.setdefault(kind, []).append(decl)
        write_r(package, kinds)
    skip = {APP_PACKAGE} | set(EXTRA_PACKAGES) | HAND_WRITTEN_R
    done = set()
    for lib in libs:
        package = lib['package']
        if not package or package in skip or package in done or not os.path.exists(lib['rtxt']):
            continue
        kinds = {}
        for line in open(lib['rtxt'], encoding='utf-8'):
            parts = line.split()
            if len(parts) >= 3 and (parts[1], parts[2]) in values:
                kinds.setdefault(parts[1], []).append(values[(parts[1], parts[2])])
            elif len(parts) >= 3 and (parts[1], parts[2].replace('_android_', '_', 1)) in values:
                # An index of an attribute that API 29 lacks (android:lStar, dropped by fix_res, so
                # never set) points at the library's attribute of the same name.
                twin = parts[2].replace('_android_', '_', 1)
                kinds.setdefault(parts[1], []).append(values[(parts[1], twin)].replace(twin, parts[2], 1))
        if not kinds:
            continue
        done.add(package)
        write_r(package, kinds)


def write_r(package, kinds):
    out = os.path.join(GEN, 'r', *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('/* Generated by tools/prepare.py with the ids of the app\'s R. */\n')
        f.write(f'package {package};\n\npublic final class R {{\n')
        for kind in sorted(kinds):
            f.write(f'    public static final class {kind} {{\n')
            for decl in sorted(set(kinds[kind])):
                f.write(f'        public static {decl};\n')
            f.write('    }\n')
        f.write('}\n')


def excluded():
    # EXCLUDE_FILE=/some/list lets a build use another exclude list than tools/exclude.txt
    path = os.environ.get('EXCLUDE_FILE') or os.path.join(ROOT, 'tools', 'exclude.txt')
    if WHOLE or not os.path.exists(path):
        return set()
    return {line.strip() for line in open(path, encoding='utf-8') if line.strip() and not line.startswith('#')}


def link_sources():
    farm = os.path.join(TARGET, 'src')
    shutil.rmtree(farm, ignore_errors=True)
    skip = excluded() | KEPT_OUT
    files, compiled = [], []
    for root in SOURCE_ROOTS:
        base = os.path.join(ROOT, root)
        for dirpath, _, names in os.walk(base):
            for name in names:
                if not name.endswith(('.kt', '.java')):
                    continue
                path = os.path.join(dirpath, name)
                files.append(path)
                if os.path.relpath(path, ROOT) in skip:
                    continue
                dest = os.path.join(farm, 'main' if root == 'src/main/java' else root, os.path.relpath(path, base))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(path, dest)
                compiled.append(path)
    return files, compiled


def test_config():
    path = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write(f'android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n')
        f.write(f'android_resource_apk={TARGET}/resources.ap_\n')
        f.write(f'android_custom_package={APP_PACKAGE}\n')
        if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
            f.write(f'android_merged_assets={ROOT}/src/main/assets\n')


def main():
    libs = unpack_aars()
    app_r = run_aapt(libs)
    library_r_classes(app_r, libs)
    sources, compiled = link_sources()
    bindgen.generate(os.path.join(ROOT, 'src/main/res'), sources, compiled, os.path.join(GEN, 'bindings'),
                     os.path.join(TARGET, 'classes'), ROOT)
    test_config()


if __name__ == '__main__':
    main()
